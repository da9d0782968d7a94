/*
 * Lets a client call the three service methods across processes. asInterface returns the local
 * object when the binder lives in the same process, and otherwise a Proxy. The Proxy writes the
 * interface token and the arguments into a Parcel and transacts. onTransact on the Stub checks the
 * token, reads the arguments in the same order, calls the implementation and writes the reply.
 * Both sides must keep the transaction codes and the argument order in step.
 */
package com.galritra.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SnsService (the chat service process), written in the shape that the aidl
 * tool generates for:
 *
 * <pre>
 * interface ISnsService {
 *     boolean pingService();
 *     void sendReceipt(String packetId, String receiptFromJID, String receiptToJID);
 *     void setCurrentChatWithJIDNode(String node);
 * }
 * </pre>
 */
public interface ISnsService extends IInterface {

	boolean pingService() throws RemoteException;

	void sendReceipt(String packetId, String receiptFromJID, String receiptToJID)
			throws RemoteException;

	void setCurrentChatWithJIDNode(String node) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ISnsService {
		private static final String DESCRIPTOR = "com.galritra.service.ISnsService";

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION; changing or reordering them breaks
		 * any client that uses a different numbering.
		 */
		static final int TRANSACTION_pingService = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_sendReceipt = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setCurrentChatWithJIDNode = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// attachInterface registers this object under DESCRIPTOR, so queryLocalInterface can
			// find it in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Casts an IBinder object into an ISnsService interface, generating a proxy if needed.
		 */
		public static ISnsService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the service's own process this returns the Stub itself, and calls skip
			// marshalling. In other processes it returns null, and a Proxy wraps the remote
			// binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISnsService) {
				return (ISnsService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION lets the framework ask for the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_pingService: {
				// enforceInterface rejects parcels whose interface token differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.pingService();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true, which the Proxy reads back as
				// non-zero.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_sendReceipt: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				String arg1 = data.readString();
				String arg2 = data.readString();
				this.sendReceipt(arg0, arg1, arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setCurrentChatWithJIDNode: {
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				this.setCurrentChatWithJIDNode(arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISnsService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean pingService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pingService, data, reply, 0);
					// readException rethrows an exception that the remote side wrote, so it must
					// come before the result is read.
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					// The obtained parcels go back to the pool in finally, even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void sendReceipt(String packetId, String receiptFromJID,
					String receiptToJID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packetId);
					data.writeString(receiptFromJID);
					data.writeString(receiptToJID);
					mRemote.transact(Stub.TRANSACTION_sendReceipt, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setCurrentChatWithJIDNode(String node) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(node);
					mRemote.transact(Stub.TRANSACTION_setCurrentChatWithJIDNode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
