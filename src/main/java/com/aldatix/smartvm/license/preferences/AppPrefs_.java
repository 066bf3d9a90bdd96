/*
 * Wraps the private "AppPrefs" SharedPreferences file in typed accessors. Each reader method
 * returns a field object bound to one key and its default. edit() returns an editor whose methods
 * bind the same keys for writing. Reader and editor meet only through the stored file, so each key
 * string must be spelled the same on both sides, or written values are never read back. Defaults
 * match the AppPrefs annotations: empty strings, false and 0, except "tel" for tel_app and "valid"
 * for licence_state.
 */
package com.aldatix.smartvm.license.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPrefs_ extends SharedPreferencesHelper {
  public AppPrefs_(Context context) {
    // The file name "AppPrefs" and MODE_PRIVATE decide which store is opened, and Android hands
    // back the same file for that name from any Context of the app. Renaming it would leave every
    // saved value behind in the old file.
    super(context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE));
  }

  /**
   * Each call builds a new editor over the same preferences. Values put through it are stored only
   * once the chain ends with apply().
   */
  public AppPrefsEditor_ edit() {
    return new AppPrefsEditor_(getSharedPreferences());
  }

  public StringPrefField accesskey() {
    // get() on the returned field yields "" while the key has never been written, the same as
    // after it was cleared.
    return stringField("accesskey", "");
  }

  public StringPrefField tel_number() {
    return stringField("tel_number", "");
  }

  public StringPrefField secretkey() {
    return stringField("secretkey", "");
  }

  public BooleanPrefField view_tutorial() {
    // Reads false until something stores true, so a fresh install starts with this flag unset.
    return booleanField("view_tutorial", false);
  }

  public BooleanPrefField view_permission() {
    return booleanField("view_permission", false);
  }

  public StringPrefField permission_state() {
    return stringField("permission_state", "");
  }

  public StringPrefField last_push_token() {
    return stringField("last_push_token", "");
  }

  public StringPrefField mail_forward() {
    return stringField("mail_forward", "");
  }

  public BooleanPrefField enable_forward() {
    return booleanField("enable_forward", false);
  }

  public StringPrefField last_addresslist_hash() {
    return stringField("last_addresslist_hash", "");
  }

  public BooleanPrefField view_agreement() {
    return booleanField("view_agreement", false);
  }

  public StringPrefField master_serial() {
    return stringField("master_serial", "");
  }

  public StringPrefField license_str() {
    return stringField("license_str", "");
  }

  public StringPrefField test_tel_number() {
    return stringField("test_tel_number", "");
  }

  public StringPrefField snid() {
    return stringField("snid", "");
  }

  public StringPrefField ex_serial() {
    return stringField("ex_serial", "");
  }

  public StringPrefField password() {
    return stringField("password", "");
  }

  public StringPrefField mailaddress() {
    return stringField("mailaddress", "");
  }

  public StringPrefField tel_app() {
    // Unlike the other string keys here, an unset tel_app reads back as "tel" rather than an empty
    // string.
    return stringField("tel_app", "tel");
  }

  public StringPrefField licence_state() {
    // An unset licence_state reads as "valid", so a fresh install reports that state until another
    // value is written.
    return stringField("licence_state", "valid");
  }

  public LongPrefField terminates_at() {
    // Stored as a long and read as 0 when absent. Writing this key with another type would make
    // SharedPreferences throw ClassCastException on read.
    return longField("terminates_at", 0L);
  }

  public BooleanPrefField view_rate() {
    return booleanField("view_rate", false);
  }

  public StringPrefField speaker() {
    return stringField("speaker", "");
  }

  public BooleanPrefField tel_setting() {
    return booleanField("tel_setting", false);
  }

  /**
   * The constructor is package-private, so editors come from edit(). The self-typed generic lets
   * each setter return the editor for chaining, e.g.
   * edit().accesskey().put("a").secretkey().put("b").apply().
   */
  public static final class AppPrefsEditor_ extends EditorHelper<AppPrefsEditor_> {
    AppPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<AppPrefsEditor_> accesskey() {
      // Editor fields take only the key. Defaults belong to the reader side and play no part in
      // writing.
      return stringField("accesskey");
    }

    public StringPrefEditorField<AppPrefsEditor_> tel_number() {
      return stringField("tel_number");
    }

    public StringPrefEditorField<AppPrefsEditor_> secretkey() {
      return stringField("secretkey");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> view_tutorial() {
      return booleanField("view_tutorial");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> view_permission() {
      return booleanField("view_permission");
    }

    public StringPrefEditorField<AppPrefsEditor_> permission_state() {
      return stringField("permission_state");
    }

    public StringPrefEditorField<AppPrefsEditor_> last_push_token() {
      return stringField("last_push_token");
    }

    public StringPrefEditorField<AppPrefsEditor_> mail_forward() {
      return stringField("mail_forward");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> enable_forward() {
      return booleanField("enable_forward");
    }

    public StringPrefEditorField<AppPrefsEditor_> last_addresslist_hash() {
      return stringField("last_addresslist_hash");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> view_agreement() {
      return booleanField("view_agreement");
    }

    public StringPrefEditorField<AppPrefsEditor_> master_serial() {
      return stringField("master_serial");
    }

    public StringPrefEditorField<AppPrefsEditor_> license_str() {
      return stringField("license_str");
    }

    public StringPrefEditorField<AppPrefsEditor_> test_tel_number() {
      return stringField("test_tel_number");
    }

    public StringPrefEditorField<AppPrefsEditor_> snid() {
      return stringField("snid");
    }

    public StringPrefEditorField<AppPrefsEditor_> ex_serial() {
      return stringField("ex_serial");
    }

    public StringPrefEditorField<AppPrefsEditor_> password() {
      return stringField("password");
    }

    public StringPrefEditorField<AppPrefsEditor_> mailaddress() {
      return stringField("mailaddress");
    }

    public StringPrefEditorField<AppPrefsEditor_> tel_app() {
      return stringField("tel_app");
    }

    public StringPrefEditorField<AppPrefsEditor_> licence_state() {
      return stringField("licence_state");
    }

    public LongPrefEditorField<AppPrefsEditor_> terminates_at() {
      // Must be put as a long under the same "terminates_at" key that the reader uses with
      // longField.
      return longField("terminates_at");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> view_rate() {
      return booleanField("view_rate");
    }

    public StringPrefEditorField<AppPrefsEditor_> speaker() {
      return stringField("speaker");
    }

    public BooleanPrefEditorField<AppPrefsEditor_> tel_setting() {
      return booleanField("tel_setting");
    }
  }
}
