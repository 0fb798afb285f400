/*
 * Lists four server environments, whose ordinals index EnvironmentSwitchMapping's table.
 */
package app.login;

public enum ServerEnvironment {

    DEV,
    SANDBOX,
    CBT,
    PRODUCTION
}
