/*
 * Uploads one local file through the Retrofit UploadFileService held by RestAPI, running the call
 * on the RxJava io scheduler and delivering the outcome on the Android main thread. The listener's
 * start runs on the caller's thread. The listener's success receives the first string of the
 * response data when state.code is 0. Its fail receives either the server's state message or the
 * error's message.
 */
package com.galritra.net;

import com.galritra.entity.home.ResponseData;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadFile {

    private static UploadFile uploadFile;

    private UploadFile() {

    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls get the
     * same object.
     */
    public static UploadFile getInstance() {
        synchronized (UploadFile.class) {
            if (uploadFile == null) {
                uploadFile = new UploadFile();
            }
        }
        return uploadFile;
    }

    public void uploadFile(String path, final UploadListener uploadListener) {
        // The listener is called here without the null checks used in the callbacks, so it must be
        // non-null.
        uploadListener.start();
        // The whole file becomes the part body; its existence is not checked here.
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"),
                        new File(path));

        RestAPI.getInstance().uploadFileService()
                .uploadImage(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<String>>>() {
                    @Override
                    public void call(ResponseData<List<String>> resData) {
                        if (resData.state.code == 0) {
                            if (uploadListener != null) {
                                // Only the first entry of the returned list is passed on.
                                uploadListener.success(resData.data.get(0));
                            }
                        } else {
                            if (uploadListener != null) {
                                uploadListener.fail(resData.state.message);
                            }

                        }
                    }
                },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (uploadListener != null) {
                                    uploadListener.fail(throwable.getMessage());
                                }
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    /**
     * A non-static inner class, so it is created through an UploadFile instance, for example
     * getInstance().new UploadListener(){...}. Every method is a no-op for subclasses to override,
     * and progress is never called by uploadFile.
     */
    public class UploadListener {
        public void start() {

        }

        public void success(String url) {

        }

        public void fail(String erroMsg) {

        }

        public void progress(int progress) {

        }
    }
}
