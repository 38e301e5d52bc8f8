/*
 * Connects LoginActivity's view fields to views in its layout by id, and clears them again on
 * unbind; the one-argument constructor searches the window's decor view.
 */
package com.example.dell.goodmeet.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dell.goodmeet.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'usernameText'", EditText.class);
    target.usernamePasswd = Utils.findRequiredViewAsType(source, R.id.edit_pass, "field 'usernamePasswd'", EditText.class);
    target.rememberPasswdCbx = Utils.findRequiredViewAsType(source, R.id.rememberpass_check, "field 'rememberPasswdCbx'", CheckBox.class);
    target.noneedPasswdCbx = Utils.findRequiredViewAsType(source, R.id.noneedpass_check, "field 'noneedPasswdCbx'", CheckBox.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.act_login_button, "field 'loginBtn'", Button.class);
    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.text_main_set, "field 'settingBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call is rejected because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.usernameText = null;
    target.usernamePasswd = null;
    target.rememberPasswdCbx = null;
    target.noneedPasswdCbx = null;
    target.loginBtn = null;
    target.settingBtn = null;
  }
}
