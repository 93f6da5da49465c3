package com.symetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.sdk.internal.LoadingManager;
import com.symetor.sdk.transaction.MbsResult;
import com.symetor.sdk.transaction.OutreachRequest;
import com.symetor.sdk.transaction.OutreachResponse;
import com.symetor.sdk.transaction.Parameter;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private galreBexLib lib;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().initialize(app, "APPKEY01");
        lib = SdkManager.getInstance().getSafeLib();
    }

    private OutreachRequest<OutreachResponse> request() {
        OutreachRequest<OutreachResponse> request = new OutreachRequest<OutreachResponse>(OutreachResponse.class);
        request.setTxCode("SJSW01");
        return request;
    }

    @Test
    public void unsignedAppIsNotVerifiedAndItsRequestsAreRefusedWith700() {
        assertFalse(SdkManager.getInstance().isVerified());
        final Exception[] got = new Exception[1];
        request().send(new ResultListener<OutreachResponse>() {
            @Override
            public void onExecuted(OutreachResponse result, Exception ex) {
                got[0] = ex;
            }
        });
        assertTrue(String.valueOf(got[0]), got[0] instanceof SdkException);
        assertEquals("700", ((SdkException) got[0]).getCode());
        try {
            request().send();
            fail();
        } catch (SdkException e) {
            assertEquals("700", e.getCode());
        }
    }

    @Test
    public void eachElementOfAListParameterIsSeparated() {
        var request = new OutreachRequest<OutreachResponse>(OutreachResponse.class) {
            @Parameter
            public List<String> ACCT = Arrays.asList("1", "2");

            String params() {
                StringBuilder sb = new StringBuilder();
                append(sb, this);
                return sb.toString();
            }
        };
        assertTrue(request.params(), request.params().contains("ACCT=1&ACCT=2"));
    }

    private MbsResult reply(String json) {
        MbsResult result = new MbsResult(true);
        result.setStatusCode(200);
        result.setContent("{\"encryptjson\":\"" + lib.tranEncrypt(json) + "\"}");
        return result;
    }

    @Test
    public void replyIsDecryptedAndServerErrorsBecomeCodes() throws Exception {
        try {
            new OutreachResponse().parseResult(reply("{\"SUCCESS\":false,\"ERRORCODE\":\"0130Z1108006\",\"ERRORMSG\":\"会话超时\"}"), request(), "SJSW01", null);
            fail();
        } catch (SdkException e) {
            assertEquals("701", e.getCode());
        }
        try {
            new OutreachResponse().parseResult(reply("{\"SUCCESS\":false,\"ERRORCODE\":\"E42\",\"ERRORMSG\":\"余额不足\"}"), request(), "SJSW01", null);
            fail();
        } catch (SdkException e) {
            assertEquals("SJSW01.E42", e.getCode());
            assertEquals("余额不足", e.getMessage());
        }
        // a success stores its MTTC (encrypted prefs) and the next request carries it
        assertNotNull(new OutreachResponse().parseResult(reply("{\"SUCCESS\":true,\"MTTC\":\"MT-0042\"}"), request(), "SJSW01", null));
        assertEquals("MT-0042", request().MTTC);
    }

    @Test
    public void loadingSettingsComeFromTheTxcodesGroupOrTheDefault() {
        LoadingManager loading = LoadingManager.getInstance();
        assertEquals("SJSW0002", loading.getLoadingDismissErrCode("SJSW09"));
        assertEquals(90, loading.getLoadingDismissTime("SJSW09"));
        assertEquals("SDK0002", loading.getLoadingDismissErrCode("XX0001"));
        assertEquals(60, loading.getLoadingDismissTime("XX0001"));
        assertFalse(loading.isShowCountDown(""));
    }
}
