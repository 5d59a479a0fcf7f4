/*
 * Runs SendClaimsCommand against a local ApiServer with a logged-in account. Before each test the
 * server starts, an account is added, and the login request runs until the preferences record a
 * login. send() builds a minimal claim with one damaged area. It starts the command with a
 * ResultReceiver on the main looper, which stores the reply bundle in result. Network commands are
 * then run, so result is set before any assertion reads it.
 */
package uk.co.selrarex.claimapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Damage;
import uk.co.selrarex.claimapp.model.How;
import uk.co.selrarex.claimapp.model.Where;
import uk.co.selrarex.claimapp.model.Who;
import uk.co.selrarex.claimapp.utils.PreferenceHelper;
import uk.co.selrarex.emap.library.network.BundleContract;
import uk.co.selrarex.emap.library.network.utils.App;

/** Job 20: SendClaimsCommand posts a claim to api/journey/claim, signed with the stored token. */
@RunWith(RobolectricTestRunner.class)
public class SendClaimsCommandTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * The receiver sets this field; it stays null if no result was delivered, and the assertions
     * would then fail on null.
     */
    private Bundle result;

    @Before
    public void startServerAndLogIn() throws Exception {
        server = ApiServer.start();
        server.addAccount("jo@example.com", "secret12", "AB12 CDE");
        Host.logIn("jo@example.com", "secret12");
        Host.runNetworkCommands();
        // Logging in first stores the token and secret that the claim request is signed with.
        assertTrue(PreferenceHelper.isLogin(context));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void send() {
        Claim claim = new Claim();
        claim.setName("Jo Bloggs");
        claim.setVehicleRegNum("AB12 CDE");
        claim.setWhere(new Where());
        claim.setDamage(new Damage());
        claim.setHow(new How());
        claim.setWho(new Who());
        // The area is put with a null value, yet the posted JSON still carries it as
        // "Area":"Front".
        claim.getDamagedAreas().put("Front", null);
        new SendClaimsCommand(claim).start(context, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                result = data;
            }
        });
        Host.runNetworkCommands();
    }

    @Test
    public void claimIsPostedSignedWithTheToken() {
        send();
        assertTrue(result.getBoolean(BundleContract.SUCCESS));
        assertEquals(1, server.claims().size());
        assertTrue(server.claims().get(0).contains("\"HolderName\":\"Jo Bloggs\""));
        assertTrue(server.claims().get(0).contains("\"Area\":\"Front\""));
    }

    @Test
    public void claimSignedWithAnotherSecretIsRefused() {
        // The stored secret is replaced after the login, so the request is signed with a secret
        // the server does not hold. The server answers 401, which comes back in the PAYLOAD bundle
        // under ERROR_CODE, and no claim is stored.
        PreferenceHelper.saveOAuthSecret(context, "not-the-secret");
        send();
        assertFalse(result.getBoolean(BundleContract.SUCCESS));
        assertEquals(401, result.getBundle(BundleContract.PAYLOAD).getInt(App.ERROR_CODE));
        assertTrue(server.claims().isEmpty());
    }
}
