/*
 * Robolectric tests for the social API response parsers and for the OAuth consumer. Parser tests
 * build IxsanixHttpClient.Response objects directly and cover list, single-object, empty and error
 * bodies. The signing test checks the layout of the Authorization header after launch() has set up
 * the SDK.
 */
package com.ixsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.core.api.IxsanixHttpClient;
import com.ixsanix.game.sdk.osapi.ignorelist.IxsanixIgnorelistResponse;
import com.ixsanix.game.sdk.osapi.inspection.IxsanixInspectionResponse;
import com.ixsanix.game.sdk.osapi.makeRequest.IxsanixMakeResponse;
import com.ixsanix.game.sdk.osapi.payment.IxsanixPaymentResponse;
import com.ixsanix.game.sdk.osapi.people.IxsanixPeopleResponse;
import com.ixsanix.test.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.UrlStringRequestAdapter;
import oauth.signpost.http.HttpParameters;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest extends Host {

    private static IxsanixHttpClient.Response ok(String json) {
        return new IxsanixHttpClient.Response(200, json);
    }

    /**
     * A 500 response whose body still has an entry, so the tests show that parsers go by the
     * status and ignore the entry on failure.
     */
    private static final IxsanixHttpClient.Response ERROR = new IxsanixHttpClient.Response(500, "{\"entry\":[{\"id\":\"1\"}]}");

    @Test
    public void peopleListSingleAndError() throws Exception {
        // Two entries plus root paging counts: both persons are parsed, the first has displayName
        // Ann, and the totals 7 and 2 are read from the root.
        IxsanixPeopleResponse list = new IxsanixPeopleResponse(null, ok("{\"entry\":[{\"id\":\"1\",\"displayName\":\"Ann\"},{\"id\":\"2\"}],\"totalResults\":7,\"itemsPerPage\":2}"));
        assertEquals(2, list.getPersons().size());
        assertEquals("Ann", list.getPersons().get(0).getDisplayName());
        assertEquals(7, list.getTotalResults());
        assertEquals(2, list.getItemsPerPage());
        // A single object under entry is returned as a one-item list.
        IxsanixPeopleResponse single = new IxsanixPeopleResponse(null, ok("{\"entry\":{\"id\":\"3\"}}"));
        assertEquals("3", single.getPersons().get(0).getId());
        assertTrue(new IxsanixPeopleResponse(null, ok("{\"entry\":[]}")).getPersons().isEmpty());
        // Both an empty array and an error response give an empty list, not null.
        assertTrue(new IxsanixPeopleResponse(null, ERROR).getPersons().isEmpty());
    }

    @Test
    public void ignorelistKeepsParsedTotalsAndMinusOneOtherwise() throws Exception {
        IxsanixIgnorelistResponse list = new IxsanixIgnorelistResponse(null,
                ok("{\"entry\":[{\"id\":\"1\",\"ignorelistId\":\"9\"}],\"totalResults\":4,\"itemsPerPage\":1}"));
        assertEquals("9", list.getIgnorelist().get(0).getIgnorelistId());
        assertEquals(4, list.getTotalResults());
        assertEquals(1, list.getItemsPerPage());
        // A single-object entry still reads totalResults 1 from the root.
        IxsanixIgnorelistResponse single = new IxsanixIgnorelistResponse(null, ok("{\"entry\":{\"id\":\"2\"},\"totalResults\":1}"));
        assertEquals("2", single.getIgnorelist().get(0).getId());
        assertEquals(1, single.getTotalResults());
        IxsanixIgnorelistResponse empty = new IxsanixIgnorelistResponse(null, ok("{\"entry\":null}"));
        assertTrue(empty.getIgnorelist().isEmpty());
        // totalResults stays -1 when entry is null and also for the error response.
        assertEquals(-1, empty.getTotalResults());
        assertEquals(-1, new IxsanixIgnorelistResponse(null, ERROR).getTotalResults());
    }

    @Test
    public void inspectionAndPaymentLists() throws Exception {
        IxsanixInspectionResponse texts = new IxsanixInspectionResponse(null,
                ok("{\"entry\":[{\"textId\":\"t1\",\"data\":\"hello\",\"status\":\"1\"},{\"textId\":\"t2\"}]}"));
        assertEquals(2, texts.getUserTexts().size());
        assertEquals("hello", texts.getUserTexts().get(0).getData());
        // Inspection responses follow the same rule as the others: an entry that is a single
        // object becomes a one-item list.
        assertEquals("t3", new IxsanixInspectionResponse(null, ok("{\"entry\":{\"textId\":\"t3\"}}"))
                .getUserTexts().get(0).getTextId());
        assertTrue(new IxsanixInspectionResponse(null, ERROR).getUserTexts().isEmpty());

        IxsanixPaymentResponse payments = new IxsanixPaymentResponse(null,
                ok("{\"entry\":[{\"paymentId\":\"p1\",\"status\":\"2\"}]}"));
        assertEquals("2", payments.getPayments().get(0).getStatus());
        assertEquals("p2", new IxsanixPaymentResponse(null, ok("{\"entry\":{\"paymentId\":\"p2\"}}"))
                .getPayments().get(0).getPaymentId());
        // Unlike the other responses, a failed payment response returns null rather than an empty
        // list.
        assertNull(new IxsanixPaymentResponse(null, ERROR).getPayments());
    }

    @Test
    public void makeRequestReadsBodyAndRcAfterThePrefix() throws Exception {
        IxsanixMakeResponse response = new IxsanixMakeResponse(null,
                ok("throw 1; < don't be evil' >{\"http://game.example/api\":{\"body\":\"{\\\"a\\\":1}\",\"rc\":201}}"));
        assertEquals("{\"a\":1}", response.getMake().getBody());
        assertEquals(201, response.getMake().getRc());
    }

    @Test
    public void consumerSignsWithRealmFirstAndSortedOAuthParameters() throws Exception {
        // launch() comes from Host and must initialize the SDK so that getConsumer returns a
        // consumer that already holds a token.
        launch();
        OAuthConsumer consumer = IxsanixSdkCore.getConsumer();
        HttpParameters realm = new HttpParameters();
        // A realm parameter is added so that its position in the header can be checked.
        realm.put("realm", "legeclo");
        consumer.setAdditionalParameters(realm);
        final Map<String, String> headers = new HashMap<>();
        // The adapter captures the headers set during signing instead of sending a request.
        consumer.sign(new UrlStringRequestAdapter("https://osapi.portal.example/social_android/rest/people/@me/@self") {
            @Override
            public void setHeader(String name, String value) {
                headers.put(name, value);
            }
        });

        String header = headers.get("Authorization");
        // realm must come first, followed directly by the oauth_ parameters.
        assertTrue(header, header.startsWith("OAuth realm=\"legeclo\", oauth_"));
        List<String> names = new ArrayList<>();
        // Collects parameter names in header order. The list must equal its sorted copy, for
        // example oauth_consumer_key before oauth_nonce before oauth_signature.
        Matcher matcher = Pattern.compile("(oauth_\\w+)=\"").matcher(header);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        List<String> sorted = new ArrayList<>(names);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, names);
        assertTrue(names.contains("oauth_signature"));
        // The token held by the consumer must appear quoted in the header.
        assertTrue(header.contains("oauth_token=\"" + consumer.getToken() + "\""));
    }
}
