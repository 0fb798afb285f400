/*
 * Asks for free text with a prompt and an optional default. The handler stores its answer with
 * setText(), and the answer is read back with getText().
 */
package valviza.javax.security.auth.callback;

import java.io.Serializable;

public class TextInputCallback implements Callback, Serializable {
	private String prompt;
    /**
     * Despite its name, this field holds the answer set by setText().
     */
    private String name;
    private String defaultText;

    public TextInputCallback(String prompt) {
        setPrompt(prompt);
    }

    /**
     * Throws if the default text is null or empty, after the prompt has been checked.
     */
    public TextInputCallback(String prompt, String defaultText) {
        setPrompt(prompt);
        setDefaultText(defaultText);
    }

    public String getPrompt() {
        return prompt;
    }

    public String getDefaultText() {
        return defaultText;
    }

    /**
     * The answer is not validated, so null or empty text is accepted.
     */
    public void setText(String text) {
        this.name = text;
    }

    public String getText() {
        return name;
    }

    /** Replace the prompt. */
    private void setPrompt(String prompt) {
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("invalid prompt");
        }
        this.prompt = prompt;
    }

    /** Replace the default text. */
    private void setDefaultText(String defaultText) {
        if (defaultText == null || defaultText.length() == 0) {
            throw new IllegalArgumentException("invalid default text");
        }
        this.defaultText = defaultText;
    }
}
