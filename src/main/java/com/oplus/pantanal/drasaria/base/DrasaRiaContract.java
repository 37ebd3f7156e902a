/*
 * Binder interface with two calls: queryApi returns an int and callApi returns a DrasaRiaOutput,
 * both taking a DrasaRiaInput. Callers obtain an implementation through Stub.asInterface: in the
 * same process it returns the local Stub, otherwise a Proxy that marshals the request into a
 * Parcel and calls transact. On the service side, Stub.onTransact unmarshals the request, calls
 * the abstract method and writes the result back. Both sides frame parcelables with _Parcel's 1/0
 * presence marker and must agree on transaction codes 1 and 2.
 */
package com.oplus.pantanal.drasaria.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DrasaRiaContract extends IInterface {
  String DESCRIPTOR = "com.oplus.pantanal.drasaria.base.DrasaRiaContract";
  
  int queryApi(DrasaRiaInput request) throws RemoteException;
  
  DrasaRiaOutput callApi(DrasaRiaInput request) throws RemoteException;
  
  public static class _Parcel {
    /**
     * Reads the presence int written by writeTypedObject: nonzero means an object follows, 0 means
     * the sender passed null.
     */
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
      if (parcel.readInt() != 0)
        return creator.createFromParcel(parcel); 
      return null;
    }
    
    /**
     * A null value becomes a single 0; otherwise a 1 is written, followed by the object's own
     * fields, so readTypedObject can tell the two apart.
     */
    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      } 
    }
  }
  
  public static abstract class Stub extends Binder implements DrasaRiaContract {
    /**
     * Codes 1 and 2 are FIRST_CALL_TRANSACTION and the next code. Proxy and onTransact must use
     * the same values.
     */
    static final int TRANSACTION_queryApi = 1;
    
    static final int TRANSACTION_callApi = 2;
    
    private static class Proxy implements DrasaRiaContract {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.oplus.pantanal.drasaria.base.DrasaRiaContract";
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public int queryApi(DrasaRiaInput request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
          DrasaRiaContract._Parcel.writeTypedObject(_data, request, 0);
          // Flags 0 makes this a blocking two-way call, so _reply holds the service's answer once
          // transact returns.
          this.mRemote.transact(DrasaRiaContract.Stub.TRANSACTION_queryApi, _data, _reply, 0);
          // Rethrows any exception the service reported before the result is read. A successful
          // reply starts with the no-exception marker written in onTransact.
          _reply.readException();
          return _reply.readInt();
        } finally {
          // Both parcels return to the pool in finally, even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public DrasaRiaOutput callApi(DrasaRiaInput request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
          DrasaRiaContract._Parcel.writeTypedObject(_data, request, 0);
          this.mRemote.transact(DrasaRiaContract.Stub.TRANSACTION_callApi, _data, _reply, 0);
          _reply.readException();
          return (DrasaRiaOutput)DrasaRiaContract._Parcel.readTypedObject(_reply, DrasaRiaOutput.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
    }
    
    /**
     * Registers this object under the descriptor so asInterface finds it locally instead of
     * wrapping it in a Proxy.
     */
    public Stub() {
      attachInterface(this, "com.oplus.pantanal.drasaria.base.DrasaRiaContract");
    }
    
    public static DrasaRiaContract asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      // A same-process binder returns the Stub itself here, so calls skip marshalling. Any other
      // binder, or one registered under a different descriptor, is wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
      if (iin != null && iin instanceof DrasaRiaContract)
        return (DrasaRiaContract)iin; 
      return new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // The interface token check rejects parcels not written for this descriptor.
      // INTERFACE_TRANSACTION lies outside the call range, so it skips the check and is answered
      // with the descriptor.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
        data.enforceInterface("com.oplus.pantanal.drasaria.base.DrasaRiaContract"); 
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
        return true;
      } 
      // Code 2 goes to callApi, code 1 falls through to queryApi below, and anything else goes to
      // Binder's default handling. For example, code 1 with a null request reads marker 0, so
      // queryApi receives null.
      if (code != TRANSACTION_queryApi) {
        if (code != TRANSACTION_callApi)
          return super.onTransact(code, data, reply, flags); 
        DrasaRiaInput _arg0 = (DrasaRiaInput)DrasaRiaContract._Parcel.readTypedObject(data, DrasaRiaInput.CREATOR);
        DrasaRiaOutput _result = callApi(_arg0);
        reply.writeNoException();
        // The returned output is written with the return-value flag; a null result is sent as a
        // single 0.
        DrasaRiaContract._Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      } 
      DrasaRiaInput _arg = (DrasaRiaInput)DrasaRiaContract._Parcel.readTypedObject(data, DrasaRiaInput.CREATOR);
      int _result = queryApi(_arg);
      reply.writeNoException();
      reply.writeInt(_result);
      return true;
    }
  }
  
  /**
   * No-op implementation: queryApi returns 0, and callApi and asBinder return null, so it has no
   * binder to transact with.
   */
  public static class Default implements DrasaRiaContract {
    public IBinder asBinder() {
      return null;
    }
    
    public DrasaRiaOutput callApi(DrasaRiaInput request) {
      return null;
    }
    
    public int queryApi(DrasaRiaInput request) {
      return 0;
    }
  }
}
