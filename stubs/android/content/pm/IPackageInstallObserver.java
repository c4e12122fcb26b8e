/*
 * Compile stand-in for the hidden platform interface android.content.pm.IPackageInstallObserver (used by the silent
 * install path through reflection on PackageManager.installPackage); it is in neither android.jar nor android-all.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
