/*
 * Exposes an item's action target together with its title, subtitle and description text.
 */
package content;

import app.dispatch.ActionTarget;

public interface ContentItem {

    ActionTarget getTarget();

    CharSequence getTitle();

    CharSequence getSubtitle();

    CharSequence getDescription();
}
