package net.quaritor.mobicontrol.ui;

/**
 * A store whose new (not yet seen) entries the UI shows as a count.
 */
public interface NewItemCounter {
    int getNewItemCount();
}
