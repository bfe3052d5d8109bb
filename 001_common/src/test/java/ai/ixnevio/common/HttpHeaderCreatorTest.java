/*
 * Checks that the instance from getInstance keeps its first token when later given a blank or a
 * null token, so the Authorization header still reads Bearer token-1.
 */
package ai.ixnevio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HttpHeaderCreatorTest {

    @Test
    void blankTokenKeepsTheTokenAlreadySet() {
        HttpHeaderCreator creator = HttpHeaderCreator.getInstance();
        creator.setToken("token-1");
        creator.setToken("  ");
        creator.setToken(null);

        assertEquals("Bearer token-1", creator.createHeaders().get("Authorization"));
    }
}
