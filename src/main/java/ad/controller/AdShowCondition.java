/*
 * A two-question rule: may an ad be preloaded, and may it be shown.
 */
package ad.controller;

/**
 * Rules a caller can give a controller in place of the remote switch, interval and network checks.
 */
public interface AdShowCondition {

    boolean allowPreload();

    boolean allowShow();
}
