/*
 * Stand-in for the pattern-grid library's listener (no registry serves it): receives the pattern
 * a PasswordGrid collected.
 */
package com.asghonim.salp;

public interface OnPasswordCompleteListener {
    void onPasswordComplete(String password);
}
