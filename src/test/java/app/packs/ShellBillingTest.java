/*
 * Tests of the purchase signature check and of the buy flow through the billing client. sign makes
 * a Base64 SHA1withRSA signature over UTF-8 data, which is the form verifyPurchase receives. The
 * first test pairs keys and data that match and that do not. The second drives the buy button and
 * its dialog, then checks that a cancelled purchase and an owned purchase with a bad signature
 * both leave isPremium false.
 */
package app.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.layers.AppState;

/** The purchase check stays in force: only a purchase signed with the app's key makes premium. */
@RunWith(RobolectricTestRunner.class)
public class ShellBillingTest {

    static String sign(KeyPair keys, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the signature on one line with no line breaks.
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void signatureVerifierRefusesASignatureThatDoesNotMatchItsData() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        KeyPair other = gen.generateKeyPair();
        // The verifier gets only the public key, in its X.509 encoding as Base64 text.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"premium\",\"purchaseState\":0}";

        assertTrue(SignatureVerifier.verifyPurchase(key, data, sign(keys, data)));
        // Each false case changes one input only: the data, the signing key, the signature text,
        // or the key.
        assertFalse(SignatureVerifier.verifyPurchase(key, data.replace("premium", "premium2"), sign(keys, data)));
        assertFalse(SignatureVerifier.verifyPurchase(key, data, sign(other, data)));
        assertFalse(SignatureVerifier.verifyPurchase(key, data, "not a signature"));
        assertFalse(SignatureVerifier.verifyPurchase("", data, sign(keys, data)));
        try {
            // A Base64 key string that is not a valid key must raise IOException rather than
            // return false.
            SignatureVerifier.verifyPurchase("bm90IGEga2V5", data, sign(keys, data));
            fail("an unreadable key was accepted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void buyingPremiumGoesThroughBillingAndLeavesTheUserFree() throws Exception {
        // The product ids are not in the source; this test offers one so the whole path runs.
        AppState.productIds.add("premium");
        AppState.introSeen = true;
        MainActivity main = AppDriver.launch();

        AppDriver.click(main, R.id.llBuyPremium);
        AppDriver.clickInDialog("premium  ");
        // The first attempt runs with no test purchase offered and must end in the canceled
        // message, leaving isPremium unset.
        assertEquals(main.getString(R.string.inappbilling_purchase_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isPremium);

        // An owned purchase whose signature was not made with the app's key is refused.
        String json = "{\"productId\":\"premium\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(json, "Zm9yZ2Vk")));
        AppDriver.click(main, R.id.llBuyPremium);
        AppDriver.clickInDialog("premium  ");
        assertEquals("Error: Invalid Purchase", ShadowToast.getTextOfLatestToast());
        // Running checkPremium and letting it settle must still refuse this purchase and leave the
        // buy button visible.
        AppState.checkPremium(main);
        AppDriver.settle();
        assertFalse(AppState.isPremium);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBuyPremium).getVisibility());
    }
}
