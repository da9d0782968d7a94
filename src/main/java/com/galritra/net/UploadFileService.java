/*
 * Declares the Retrofit multipart POST to Service/UploadMultipleFiles, returning an Observable of
 * a response whose data is a list of strings.
 */
package com.galritra.net;

import com.galritra.entity.home.ResponseData;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface UploadFileService {


    /**
     * The quotes inside the part name make the Content-Disposition header read name="file";
     * filename="image.png".
     */
    @Multipart
    @POST("Service/UploadMultipleFiles")
    Observable<ResponseData<List<String>>> uploadImage(@Part("file\"; filename=\"image.png\"") RequestBody file);


}
