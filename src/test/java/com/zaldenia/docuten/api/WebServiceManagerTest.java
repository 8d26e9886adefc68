/*
 * Exercises WebServiceManager against the local signing server, which each test starts on
 * TestSupport's port and stops afterwards, and checks which callback fires and with what error
 * code and message. Each call gets an Answer, which records whichever success or failure callback
 * arrives. Its accessors run the main looper through waitFor until a result is set, so every
 * assertion runs only after the asynchronous callback. The last two tests stop the server first.
 * One leaves the port closed; the other binds a plain HttpServer that answers with an HTML error
 * page. Both must collapse into the unexpected-error message with code 0.
 */
package com.zaldenia.docuten.api;

import static com.zaldenia.docuten.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.TestSupport;
import com.zaldenia.docuten.api.vo.request.GetDocumentRequest;
import com.zaldenia.docuten.api.vo.request.LogUserRequest;
import com.zaldenia.docuten.api.vo.request.UpdateDocumentRequest;
import com.zaldenia.docuten.api.vo.response.GetDocumentDetailResponse;
import com.zaldenia.docuten.api.vo.response.GetDocumentResponse;
import com.zaldenia.docuten.api.vo.response.GetSignerStatusResponse;
import com.zaldenia.docuten.api.vo.response.LogUserResponse;
import com.zaldenia.docuten.api.vo.response.StandardResponse;
import com.zaldenia.docuten.api.vo.response.ValidatePdfResponse;
import com.zaldenia.docuten.server.SigningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {
    private SigningServer server;
    private Context context;
    private WebServiceManager manager;

    @Before
    public void setUp() throws Exception {
        // The first use of TestSupport also sets the docuten.host property to this port. The
        // server is started per test, and tearDown stops it so the next test can bind the same
        // port again.
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Each test builds a fresh manager and RestClient over the Robolectric application
        // context.
        manager = new WebServiceManager(context, new RestClient(context));
    }

    @After
    public void tearDown() {
        // Runs even when the test has already stopped the server itself, so in those tests stop is
        // called a second time here.
        server.stop();
    }

    @Test
    public void failedLoginsCarryTheServiceMessageAndCode() {
        Answer answer = new Answer();
        // A wrong password must fail with the service's own message text and code "1", not with
        // the generic error.
        manager.logUser(new LogUserRequest("ana@example.com", "wrong", ""), answer);
        answer.assertFailure("The username or password is not correct", "1");

        answer = new Answer();
        // Google sign-in with a token the server rejects also fails with code 1, but with a
        // message of its own.
        manager.logUserWithGoogle("not-a-token", answer);
        answer.assertFailure("The id token is not valid", "1");
    }

    @Test
    public void errorAnswersGoToTheFailureCallbacks() {
        Answer answer = new Answer();
        // An unknown session token on a listing call gives code 5. assertFailure also checks that
        // the message is not empty.
        manager.getDocument("expired", new GetDocumentRequest("PENDING"), answer);
        answer.assertFailure("Invalid or expired session", "5");

        answer = new Answer();
        // From here on only the code is compared, so the server's message wording can change
        // without breaking these cases.
        manager.getDocumentDetail("tok-ana", "unknown", answer);
        assertEquals("9", answer.failureCode());

        answer = new Answer();
        manager.validatePdf("tok-guest", "pend-form", new HashMap<>(), answer);
        assertEquals("2", answer.failureCode());

        answer = new Answer();
        // Updating a document that the data marks as ended is refused with code 11, the same code
        // a signer gets before the document has been sent to them.
        manager.updateDocument("tok-ana", "ended-1", false,
                new UpdateDocumentRequest("JVBERi0=", new ArrayList<>(), ""), answer);
        assertEquals("11", answer.failureCode());

        answer = new Answer();
        // getSignerStatus on an unknown id fails the same way getDocumentDetail does, with code 9.
        manager.getSignerStatus("tok-ana", "unknown", false, answer);
        assertEquals("9", answer.failureCode());
    }

    @Test
    public void aSignerNotSentTheDocumentYetCannotSignItButKeepsItFromEnding() {
        // Carla is the second signer of pend-notes, CREATED: it has not been sent to her.
        Answer answer = new Answer();
        // While the document is still CREATED for this signer, it is absent from their pending
        // list even though they are one of its signers.
        manager.getDocument("tok-carla", new GetDocumentRequest("PENDING"), answer);
        assertTrue(((GetDocumentResponse) answer.success()).getData().getDocuments().isEmpty());

        answer = new Answer();
        manager.getSignerStatus("tok-carla", "pend-notes", false, answer);
        // Signer status takes the success callback but reports canSign false; it does not fail.
        assertFalse(((GetSignerStatusResponse) answer.success()).getData().getCanSign());

        UpdateDocumentRequest signed = new UpdateDocumentRequest("JVBERi0=", new ArrayList<>(), "");
        answer = new Answer();
        // Signing anyway is refused with code 11.
        manager.updateDocument("tok-carla", "pend-notes", false, signed, answer);
        assertEquals("11", answer.failureCode());

        answer = new Answer();
        // The main user's signature goes through, since answer.success() asserts the success path.
        // The document still stays PENDING because the second signer has not signed.
        manager.updateDocument("tok-ana", "pend-notes", false, signed, answer);
        answer.success();
        answer = new Answer();
        manager.getDocumentDetail("tok-ana", "pend-notes", answer);
        assertEquals("PENDING", ((GetDocumentDetailResponse) answer.success()).getData().getStatusCode());
    }

    @Test
    public void anUnreachableServiceGivesTheUnexpectedError() {
        // With nothing listening on PORT the connection fails. Both a token call and a login map
        // that failure to error_unexpected with code 0.
        server.stop();
        Answer answer = new Answer();
        manager.getDocument("tok-ana", new GetDocumentRequest("PENDING"), answer);
        answer.assertFailure(context.getString(R.string.error_unexpected), "0");

        answer = new Answer();
        manager.logUser(new LogUserRequest("ana@example.com", "ana-pass-1", ""), answer);
        answer.assertFailure(context.getString(R.string.error_unexpected), "0");
    }

    @Test
    public void aLoginErrorPageThatIsNotTheServicesJsonGivesTheUnexpectedError() throws Exception {
        // The signing server is stopped so a bare JDK HttpServer can take the same port. It
        // answers every path with HTTP 500 and an HTML body that is not the service's JSON.
        server.stop();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", TestSupport.PORT), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        try {
            Answer answer = new Answer();
            manager.logUser(new LogUserRequest("ana@example.com", "ana-pass-1", ""), answer);
            // The login failure must not surface the HTML. It falls back to error_unexpected with
            // code 0, just as an unreachable host does.
            answer.assertFailure(context.getString(R.string.error_unexpected), "0");
        } finally {
            // stop(0) frees the port at once, before tearDown stops the signing server a second
            // time.
            page.stop(0);
        }
    }

    /** Takes whichever callback the manager calls. */
    private static class Answer implements WebServiceManager.onLoginCallback, WebServiceManager.onValidatePdfCallback,
            WebServiceManager.onGetDocumentCallback, WebServiceManager.onGetDocumentDetailCallback,
            WebServiceManager.onStandardCallback, WebServiceManager.onSignerStatusCallback {
        /**
         * Stays null until a callback runs. waitFor polls this field, so a callback that never
         * comes ends in the 15-second timeout instead of a hang.
         */
        Boolean success;
        /**
         * Holds the response the callback passed, whether success or failure. Its error code and
         * message are read only after success is set.
         */
        StandardResponse response;

        /**
         * A later callback on the same Answer overwrites both fields, so each test builds a new
         * Answer for every call.
         */
        void take(boolean success, StandardResponse response) {
            this.success = success;
            this.response = response;
        }

        /**
         * On the failure path the service's error message becomes the assertion text, so a failed
         * test shows why the call failed.
         */
        StandardResponse success() {
            waitFor(() -> success != null);
            assertTrue(response.getErrorMessage(), success);
            return response;
        }

        /**
         * Waits like success() but requires the failure path, and returns the code string, for
         * example "9".
         */
        String failureCode() {
            waitFor(() -> success != null);
            assertFalse(success);
            return response.getErrorCode();
        }

        /**
         * The code is checked first, so a wrong path or code fails before the message is compared.
         * The last check catches the case where expected and actual messages are both empty
         * strings.
         */
        void assertFailure(String message, String code) {
            assertEquals(code, failureCode());
            assertEquals(message, response.getErrorMessage());
            assertTrue(message.length() > 0);
        }

        /**
         * Every success/failure pair routes into take, so one Answer can serve any of the
         * manager's callback interfaces.
         */
        public void onLoginSuccess(LogUserResponse r) { take(true, r); }
        public void onLoginFailure(LogUserResponse r) { take(false, r); }
        public void onValidatePdfSuccess(ValidatePdfResponse r) { take(true, r); }
        public void onValidatePdfFailure(ValidatePdfResponse r) { take(false, r); }
        public void onGetDocumentSuccess(GetDocumentResponse r) { take(true, r); }
        public void onGetDocumentFailure(GetDocumentResponse r) { take(false, r); }
        public void onGetDocumentDetailSuccess(GetDocumentDetailResponse r) { take(true, r); }
        public void onGetDocumentDetailFailure(GetDocumentDetailResponse r) { take(false, r); }
        public void onStandardSuccess(StandardResponse r) { take(true, r); }
        public void onStandardFailure(StandardResponse r) { take(false, r); }
        public void onSignerStatusSuccess(GetSignerStatusResponse r) { take(true, r); }
        public void onSignerStatusFailure(GetSignerStatusResponse r) { take(false, r); }
    }
}
