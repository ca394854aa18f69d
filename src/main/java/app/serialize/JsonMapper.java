/*
 * Wraps one shared Jackson ObjectMapper that converts between objects, JSON strings and
 * JsonObject2 nodes. The mapper is created once in the static initializer and ignores JSON
 * properties that the target class lacks. Every conversion catches Jackson and IO errors, logs
 * them at SEVERE and returns null instead of throwing.
 */
package app.serialize;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import json.JsonObject2;

public class JsonMapper {
  static ObjectMapper mapper;

  static {
    mapper = new ObjectMapper();
    // Without this, any extra field in incoming JSON would make readValue fail, and the methods
    // here would return null.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static <T> T fromJsonNode(JsonObject2 node, Class<T> valueType) {
    try {
      // The node is turned back into its string form and parsed again into valueType.
      return mapper.readValue(node.toString(), valueType);
    } catch (JsonParseException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (JsonMappingException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }

  /**
   * Callers get the shared instance, so any configuration they change applies to every method
   * here.
   */
  public static ObjectMapper getMapper() {
    return mapper;
  }

  public static <T> T fromJson(String jsonString, Class<T> valueType) {
    try {
      return mapper.readValue(jsonString, valueType);
    } catch (JsonParseException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (JsonMappingException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }

  public static JsonObject2 toJsonNode(Object value) {
    // Serializes to a string with toJson and parses that string into a new JsonObject2.
    return new JsonObject2(toJson(value));
  }

  public static String toJson(Object value) {
    try {
      return mapper.writeValueAsString(value);
    } catch (JsonGenerationException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (JsonMappingException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(JsonMapper.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }
}
