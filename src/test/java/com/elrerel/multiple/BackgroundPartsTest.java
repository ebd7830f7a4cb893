/*
 * Robolectric tests for the app's background pieces, each checked through the platform objects it
 * touches. Starting the app must start MultiService, which returns START_STICKY and in turn starts
 * DaemonService in the app's own package. The authenticator service found through the
 * account-manager intent must declare the expected account type and bind an IAccountAuthenticator.
 * IPackageInstallerSession calls made through a proxy must carry arguments, return values, nulls
 * and exceptions to a local Session stub, which logs each call so its order can be asserted.
 * AppCrashHandler must log the crash it is handed.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import com.elrerel.multiple.service.MultiService;
import com.torrabex.alive.accountsync.AuthenticatorService;
import com.torrabex.virtual.client.stub.DaemonService;
import com.torrabex.virtual.server.IPackageInstallerSession;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class BackgroundPartsTest extends AppTestCase {

    @Test
    public void appStartStartsMultiServiceWhichStartsTheDaemonAndIsSticky() {
        Context app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the intent it returns from the queue, so this call takes
        // the service started while the application started. The later call then sees only what
        // MultiService started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MultiService.class.getName(), started.getComponent().getClassName());

        // create() runs onCreate. onStartCommand is called directly, with startId 1, so that its
        // return value can be checked.
        MultiService service = Robolectric.buildService(MultiService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));

        Intent daemon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DaemonService.class.getName(), daemon.getComponent().getClassName());
        assertEquals(app.getPackageName(), daemon.getComponent().getPackageName());
    }

    @Test
    public void bindingTheDeclaredAuthenticatorServiceGivesTheAuthenticatorBinder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // GET_META_DATA is needed for serviceInfo.metaData to be filled. Without it the metaData
        // read in the next statement has nothing to read.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = app.getResources().getXml(
                found.get(0).serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // Skips START_DOCUMENT and any other events up to the first element, the root of the
        // authenticator XML, whose attributes are read next.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        // The attribute is looked up by the Android resource namespace URI, which is how
        // android:accountType is addressed in a parsed resource.
        assertEquals("com.elrerel.multiple.account",
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // Binds with the same intent that was resolved. Only the interface descriptor of the
        // returned binder is checked.
        IBinder binder = Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind);

        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }

    /** What the installer's side of a session does with each call. */
    private static final class Session extends IPackageInstallerSession.Stub {
        /**
         * Every call the stub receives, in arrival order, as a verb followed by its arguments, for
         * example "write base.apk 4 7". The tests compare the whole list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Both openWrite and openRead resolve names in this cache directory, so a file written
         * through one is read back by the other.
         */
        final File dir = RuntimeEnvironment.getApplication().getCacheDir();
        /**
         * Returned as-is by getNames. A test sets it to null to check that a null array crosses
         * the binder.
         */
        String[] names = {"base.apk", "split_config.apk"};
        /**
         * The last IntentSender passed to commit, stored as received, null included. It stays null
         * until commit is called.
         */
        IntentSender committedTo;

        @Override
        public void setClientProgress(float progress) {
            // The float is concatenated with the text, so 0.25f is logged as "set 0.25".
            calls.add("set " + progress);
        }

        @Override
        public void addClientProgress(float progress) {
            calls.add("add " + progress);
        }

        @Override
        public String[] getNames() {
            return names;
        }

        @Override
        public ParcelFileDescriptor openWrite(String name, long offset, long length) throws RemoteException {
            // Offset and length are only logged. The file is opened as a whole and created if it
            // is missing.
            calls.add("write " + name + " " + offset + " " + length);
            return open(name, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public ParcelFileDescriptor openRead(String name) throws RemoteException {
            // A null name returns before anything is logged, so a null read leaves calls unchanged
            // and the proxy gets a null descriptor back.
            if (name == null) {
                return null;
            }
            calls.add("read " + name);
            return open(name, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * An IOException from opening, such as a missing file on read, is rethrown as an unchecked
         * IllegalStateException.
         */
        private ParcelFileDescriptor open(String name, int mode) throws RemoteException {
            try {
                return ParcelFileDescriptor.open(new File(dir, name), mode);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void commit(IntentSender statusReceiver) {
            calls.add("commit");
            committedTo = statusReceiver;
        }

        @Override
        public void close() {
            calls.add("close");
        }

        @Override
        public void abandon() {
            // Throws on every call, so the remote test can check that the exception type and
            // message come back through the reply parcel.
            throw new SecurityException("session sealed");
        }
    }

    /** The session as a binder of another process: no local interface, every call is transacted. */
    private static IPackageInstallerSession remote(Session session) {
        // A plain Binder with no attached interface, so its queryLocalInterface returns null.
        // asInterface therefore builds a Proxy instead of handing back the session itself, and
        // every call is marshalled.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the raw parcels to the Stub's transact. The Stub unmarshals them, calls
                // the Session method and writes the reply or the exception.
                return session.transact(code, data, reply, flags);
            }
        };
        return IPackageInstallerSession.Stub.asInterface(remote);
    }

    @Test
    public void installerSessionCallsReachTheSessionAcrossProcesses() throws Exception {
        Session session = new Session();
        IPackageInstallerSession proxy = remote(session);

        proxy.setClientProgress(0.25f);
        proxy.addClientProgress(0.5f);
        assertArrayEquals(session.names, proxy.getNames());
        // The offset 4 and length 7 appear only in the log. The three bytes of "apk" are written
        // at the start of the file.
        try (ParcelFileDescriptor out = proxy.openWrite("base.apk", 4, 7)) {
            new FileOutputStream(out.getFileDescriptor()).write("apk".getBytes());
        }
        try (ParcelFileDescriptor in = proxy.openRead("base.apk")) {
            // A size of 3 shows that the read descriptor opened the same cache file that was just
            // written.
            assertEquals(3, in.getStatSize());
        }
        // A fresh Binder is wrapped only so there is a non-null sender to pass. IntentSender
        // equality compares the wrapped binder, so the copy that arrives equals this one.
        IntentSender receiver = new IntentSender(new Binder());
        proxy.commit(receiver);
        proxy.close();

        assertEquals(Arrays.asList("set 0.25", "add 0.5", "write base.apk 4 7", "read base.apk", "commit", "close"),
                session.calls);
        assertEquals(receiver, session.committedTo);
        // For a local Stub, asInterface finds its own interface and returns the same object, with
        // no proxy.
        assertSame(session, IPackageInstallerSession.Stub.asInterface(session));
    }

    @Test
    public void installerSessionMarshallingKeepsNullsAndErrors() throws Exception {
        Session session = new Session();
        IPackageInstallerSession proxy = remote(session);
        // Set after the proxy is built but before any call, so getNames returns null through the
        // proxy.
        session.names = null;

        assertNull(proxy.getNames());
        assertNull(proxy.openRead(null));
        proxy.commit(null);
        assertNull(session.committedTo);
        try {
            // The SecurityException thrown in the stub is written into the reply and rethrown by
            // the proxy. fail() runs only if nothing was thrown.
            proxy.abandon();
            fail();
        } catch (SecurityException e) {
            assertEquals("session sealed", e.getMessage());
        }
        assertNull(IPackageInstallerSession.Stub.asInterface(null));
    }

    @Test
    public void engineCrashesGoToTheCrashReports() {
        IllegalStateException crash = new IllegalStateException("virtual process died");

        // Called directly on the current thread with a made-up crash. The first log entry under
        // the crash-report tag must hold this same Throwable instance.
        AppCrashHandler.INSTANCE.handleUncaughtException(Thread.currentThread(), crash);

        ShadowLog.LogItem report = ShadowLog.getLogsForTag("Crashlytics").get(0);
        assertSame(crash, report.throwable);
    }
}
