/*
 * Feeds JSON strings to JsonDeserializerImpl along with each target's Kotlin class, obtained from
 * Java through JvmClassMappingKt. Two tests check filled and absent members, nested objects,
 * arrays and a unicode escape. The other two check that malformed input raises
 * JsonDeserializationException.
 */
package com.zalsavel.android.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsavel.android.auth.dto.Jwt;
import com.zalsavel.android.auth.dto.JwtUser;
import com.zalsavel.android.auth.dto.OrganizationSettingsDto;

import java.util.Arrays;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

/** The auth library reads token payloads and settings from JSON through its own deserializer. */
public class JsonDeserializerImplTest {

    @Test
    public void tokenPayloadFillsScopesAndNestedUserAndLeavesMissingMembersNull() {
        String json = "{\"iss\":\"auth\",\"exp\":1700000000,\"scope\":[\"READ:PAYMENT\",\"WRITE:PAYMENT\"],"
                + "\"user\":{\"uuid\":\"u-1\",\"orgUuid\":\"o-\\u0032\"},\"renewed\":true}";

        Jwt jwt = new JsonDeserializerImpl().deserialize(json, JvmClassMappingKt.getKotlinClass(Jwt.class));

        assertEquals("auth", jwt.getIssuer());
        assertEquals(Long.valueOf(1700000000L), jwt.getExpires());
        assertEquals(Arrays.asList("READ:PAYMENT", "WRITE:PAYMENT"), jwt.getScopes());
        assertEquals(Boolean.TRUE, jwt.getRenewed());
        // Members missing from the JSON, here the audience and the user's role, come back null
        // instead of failing.
        assertNull(jwt.getAudience());
        JwtUser user = jwt.getUser();
        assertEquals("u-1", user.getUserId());
        assertEquals("o-2", user.getOrganizationId());
        assertNull(user.getRole());
    }

    @Test
    public void nullSectionsStayNullAndPresentOnesAreRead() {
        String json = "{\"giftCard\":{\"enabled\":true,\"checkoutEnabled\":false},\"invoice\":null}";

        OrganizationSettingsDto dto = new JsonDeserializerImpl().deserialize(json,
                JvmClassMappingKt.getKotlinClass(OrganizationSettingsDto.class));

        // An explicit null section and a missing one both give null.
        assertNull(dto.getInvoiceSettings());
        assertNull(dto.getKeyInSettings());
        assertTrue(dto.getGiftCardSettings().isEnabled());
        // isCheckoutEnabled is a nullable Boolean, so false is compared boxed.
        assertEquals(Boolean.FALSE, dto.getGiftCardSettings().isCheckoutEnabled());
    }

    @Test(expected = JsonDeserializationException.class)
    public void malformedJsonIsRejected() {
        // The trailing comma before the closing brace makes this malformed.
        new JsonDeserializerImpl().deserialize("{\"iss\":\"auth\",}", JvmClassMappingKt.getKotlinClass(Jwt.class));
    }

    @Test(expected = JsonDeserializationException.class)
    public void unicodeEscapeWithoutHexDigitsIsRejected() {
        new JsonDeserializerImpl().deserialize("{\"iss\":\"a\\u00zz\"}", JvmClassMappingKt.getKotlinClass(Jwt.class));
    }
}
