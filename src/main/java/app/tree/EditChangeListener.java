package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
     * Document listener that marks the owning dialog as modified on any
     * change to a watched document.
     */
class EditChangeListener implements DocumentListener
    {
        final ItemEditDialog owner;

        /**
         * Builds a new {@code EditChangeListener}.
         *
         * @param context dialog to mark as modified
         */
        EditChangeListener(ItemEditDialog context)
        {
            owner = context;
        }

        @Override
        public void insertUpdate(DocumentEvent event)
        {
            owner.markModified();
        }

        @Override
        public void removeUpdate(DocumentEvent event)
        {
            owner.markModified();
        }

        @Override
        public void changedUpdate(DocumentEvent event)
        {
            owner.markModified();
        }
    }
