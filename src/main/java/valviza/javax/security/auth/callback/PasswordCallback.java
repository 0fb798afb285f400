/*
 * Asks for a password with a prompt and a flag saying whether the input may be shown as typed. The
 * password is held as a char array that is copied on the way in and out and can be wiped with
 * clearPassword().
 */
package valviza.javax.security.auth.callback;

import java.io.Serializable;

public class PasswordCallback implements Callback, Serializable {
	private String prompt;
    private boolean echoOn;
    private char[] inputPassword;

    public PasswordCallback(String prompt, boolean echoOn) {
        setPrompt(prompt);
        this.echoOn = echoOn;
    }
    
    public String getPrompt() {
        return prompt;
    }

    public boolean isEchoOn() {
        return echoOn;
    }

    public void setPassword(char[] password) {
        // Storing a copy means the caller can wipe its own array without changing the stored one.
        inputPassword = (password == null ? null : (char[])password.clone());
    }

    public char[] getPassword() {
        // Each call returns a new copy, so changing the result leaves the stored password intact.
        // After clearPassword() this returns null.
        return (inputPassword == null ? null : (char[])inputPassword.clone());
    }

    public void clearPassword() {
        if (inputPassword != null) {
            // Characters are zeroed before the reference is dropped, so the copy held here does
            // not keep the password readable.
            for (int i = 0; i < inputPassword.length; i++) {
                inputPassword[i] = 0;
            }
            inputPassword = null;
        }
    }

    /** Replace the prompt. */
    private void setPrompt(String prompt) {
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("invalid prompt");
        }
        this.prompt = prompt;
    }
}
