package com.elvatia.app.dialog;

/**
 * Login prompt type; EmptySubscribe only declares a field of it.
 */
public class LoginDialog {
}
