/*
 * Checks, under Robolectric, that the manifest declares exactly one account authenticator and one
 * sync adapter service, and that their meta-data XML names the sync account type, plus the content
 * authority for the adapter. Each service is then bound through its AIDL stub, as the system would
 * bind it. The authenticator's addAccount must answer with an empty bundle. A sync started on the
 * adapter under the system UID must lead to AwakeService being started. Both tests first call
 * registered to resolve the service and read its XML, and only then bind.
 */
package com.norlerel.sync;

import android.accounts.Account;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import com.norlerel.R;
import com.norlerel.service.AwakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account authenticator and sync adapter, found and bound the way the system finds them: by
 * their actions in the manifest, with the account type and authority of their XML.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

    /**
     * One Application serves as the package manager source, the string table and the shadow that
     * records granted permissions and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The attribute "name" of the meta-data XML of the one service that handles action. */
    private String registered(String action, String service, String attribute) throws Exception {
        // The intent is limited to this package, and GET_META_DATA is needed so that
        // loadXmlMetaData below finds the XML named under the action.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // Exactly one handler must match, so a duplicate or missing registration fails here before
        // any XML is read.
        assertEquals(1, found.size());
        assertEquals(service, found.get(0).serviceInfo.name);
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(app.getPackageManager(), action);
        // Advances to the first start tag, the root element, whose attributes carry the values;
        // the loop has no body.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        String value = xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
        // A value beginning with "@" is taken as a resource id in decimal, so "@123" would resolve
        // to getString(123). Any other value is returned as written.
        return value.startsWith("@") ? app.getString(Integer.parseInt(value.substring(1))) : value;
    }

    @Test
    public void authenticatorAnswersForTheSyncAccountTypeAndAddsWithoutAScreen() throws Exception {
        assertEquals(app.getString(R.string.sync_account_type),
                registered("android.accounts.AccountAuthenticator", UpAuthService.class.getName(), "accountType"));

        // The authenticator's binder transport checks that its caller holds ACCOUNT_MANAGER, so
        // the permission is granted before any call.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // asInterface on an in-process binder returns the local stub, so the calls below run
        // directly on the service's authenticator.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(UpAuthService.class)
                .create().get().onBind(new Intent("android.accounts.AccountAuthenticator")));
        // A one-element array lets the anonymous response write its result. Only onResult records
        // anything, so an error leaves the slot null.
        final Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, app.getString(R.string.sync_account_type), null, null, new Bundle());
        assertNotNull(result[0]);
        // A non-null but empty bundle means the account was added with no intent for a screen to
        // show.
        assertTrue(result[0].isEmpty());
    }

    @Test
    public void syncOfTheProviderStartsAwakeService() throws Exception {
        String type = app.getString(R.string.sync_account_type);
        assertEquals(type, registered("android.content.SyncAdapter", UpSyncService.class.getName(), "accountType"));
        String authority = registered("android.content.SyncAdapter", UpSyncService.class.getName(), "contentAuthority");
        // The adapter must sync the provider's authority, or the system would never pair the two.
        assertEquals("com.norlerel.sync.provider", authority);

        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(UpSyncService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        // Only the system may start a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync runs on the adapter's own thread, so the started service may show up only after
        // this call returns.
        adapter.startSync(null, authority, new Account("Manga", type), new Bundle());

        Intent started = null;
        // Polls every 20 ms for up to 10 s, stopping at the first service the application has
        // recorded as started.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("no service started by the sync", started);
        assertEquals(AwakeService.class.getName(), started.getComponent().getClassName());
    }
}
