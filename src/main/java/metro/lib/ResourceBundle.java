package metro.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic implementation of ResourceBundle that uses a Map to store the translations.
 */
public class ResourceBundle {

  private final Map<String,String> map = new HashMap<String,String>();

  /**
   * Each message is split at its first '='. A message without '=' throws, and a later duplicate
   * key replaces the earlier value.
   */
  public ResourceBundle(String... messages) {
    for (String message : messages) {
      int index = message.indexOf('=');
      map.put(message.substring(0,index), message.substring(index+1));
    }
  }

  public String getString(String key) {
    // Returns null for an unknown key.
    return map.get(key);
  }
}
