package app.folder;

import java.io.IOException;

import javax.mail.t_2;

/**
 * Implementations may throw IOException or t_2, both declared by run.
 */
public interface ThrowingAction { void run() throws IOException, t_2; }
