/*
 * Checks Light_Crypt's password offset: an offset made for one password does not verify a
 * different one, and an empty password raises an ApiException carrying the empty-password message.
 */
package cn.symetor.secapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, like the bridge's tests, so the native library loads in one class loader. */
@RunWith(RobolectricTestRunner.class)
public class Light_CryptTest {

    @Test
    public void aWrongPasswordIsFalseAndAnEmptyOneIsRefusedInJava() throws Exception {
        // The offset is made from the user and password. Verifying with the same user and a
        // password whose last digit differs must return false.
        String offset = Light_Crypt.light_gen_pwdoffset("user01", "135790");
        assertFalse(Light_Crypt.light_verify_pwd("user01", "135791", offset));
        try {
            Light_Crypt.light_gen_pwdoffset("user01", new String());
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("密码为空"));
        }
    }
}
