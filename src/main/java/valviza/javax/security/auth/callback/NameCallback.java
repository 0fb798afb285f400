/*
 * Asks for a name by carrying a prompt and an optional default to the code that handles it, which
 * fills in the answer with setName(). Both constructors reject a null or empty prompt, and the
 * two-argument form also rejects a null or empty default.
 */
package valviza.javax.security.auth.callback;

import java.io.Serializable;

public class NameCallback implements Callback, Serializable {
	private String prompt;
    private String name;
    private String defaultName;

    /**
     * The default name stays null with this constructor.
     */
    public NameCallback(String prompt) {
        setPrompt(prompt);
    }

    public NameCallback(String prompt, String defaultName) {
        setPrompt(prompt);
        setDefaultName(defaultName);
    }

    public String getPrompt() {
        return prompt;
    }

    public String getDefaultName() {
        return defaultName;
    }

    /**
     * Unlike the prompt and the default, the answer is not checked, so null or empty values are
     * accepted.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Replace the prompt. */
    private void setPrompt(String prompt) {
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("invalid prompt");
        }
        this.prompt = prompt;
    }

    /** Replace the default name. */
    private void setDefaultName(String defaultName) {
        if (defaultName == null || defaultName.length() == 0) {
            throw new IllegalArgumentException("invalid default name");
        }
        this.defaultName = defaultName;
    }
}
