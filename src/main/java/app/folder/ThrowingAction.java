package app.folder;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * Implementations may throw IOException or MessagingException, both declared by run.
 */
public interface ThrowingAction { void run() throws IOException, MessagingException; }
