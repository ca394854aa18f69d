/*
 * Serializes maps proxy metadata to a JSON string and returns "{}" when serialization throws.
 */
package maps2;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.geo.data.MapsProxyMeta;

import java.io.IOException;

public class MapsMetaSerializer {

    public static String toJson(MapsProxyMeta m) {
        try {
 /* simple serialization with com.cyridor.common.data.CommonJSONMapper */
            return CommonJSONMapper.get().writeValueAsString(m);
        } catch (IOException e) {

        }
        return "{}";
    }
}
