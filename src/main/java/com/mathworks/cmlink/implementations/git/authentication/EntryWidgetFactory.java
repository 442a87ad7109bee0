/*
 * Builds an entry widget for a JGit credential item by testing the item's runtime class against an
 * ordered list of four handlers, one each for string, char-array, yes/no and informational items.
 * produceFor returns the widget from the first handler whose type matches. Items that match no
 * handler get null, and GitAuthenticationDialog.generateWidgetsFor drops them.
 */
package com.mathworks.cmlink.implementations.git.authentication;

import com.mathworks.cmlink.implementations.git.authentication.types.BooleanEntryWidget;
import com.mathworks.cmlink.implementations.git.authentication.types.CharArrayEntryWidget;
import com.mathworks.cmlink.implementations.git.authentication.types.DisplayEntryWidget;
import com.mathworks.cmlink.implementations.git.authentication.types.StringEntryWidget;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jgit.transport.CredentialItem;

public class EntryWidgetFactory
{
    /**
     * Handlers are tried in insertion order and the first match wins. The match uses
     * isAssignableFrom, so a subclass of a listed item type also matches.
     */
    private final Collection<CredentialItemHandler> fItemHandlers;

    public EntryWidgetFactory()
    {
        fItemHandlers = new ArrayList<CredentialItemHandler>();
        fItemHandlers.add(new CredentialItemHandler()
        {
            @Override
            public EntryWidget createFor(CredentialItem item)
            {
                return new StringEntryWidget(item);
            }

            @Override
            public Class<? extends CredentialItem> getSupportedType()
            {
                return CredentialItem.StringType.class;
            }
        });
        fItemHandlers.add(new CredentialItemHandler()
        {
            @Override
            public EntryWidget createFor(CredentialItem item)
            {
                return new CharArrayEntryWidget(item);
            }

            @Override
            public Class<? extends CredentialItem> getSupportedType()
            {
                return CredentialItem.CharArrayType.class;
            }
        });
        fItemHandlers.add(new CredentialItemHandler()
        {
            @Override
            public EntryWidget createFor(CredentialItem item)
            {
                return new BooleanEntryWidget(item);
            }

            @Override
            public Class<? extends CredentialItem> getSupportedType()
            {
                return CredentialItem.YesNoType.class;
            }
        });
        fItemHandlers.add(new CredentialItemHandler()
        {
            @Override
            public EntryWidget createFor(CredentialItem item)
            {
                return new DisplayEntryWidget(item);
            }

            @Override
            public Class<? extends CredentialItem> getSupportedType()
            {
                return CredentialItem.InformationalMessage.class;
            }
        });
    }

    public EntryWidget produceFor(CredentialItem item)
    {
        for (CredentialItemHandler handler : fItemHandlers)
        {
            // For example, a CharArrayType item fails the StringType test, passes the second
            // handler, and yields a CharArrayEntryWidget.
            if (handler.getSupportedType().isAssignableFrom(item.getClass()))
            {
                return handler.createFor(item);
            }
        }
        // Unsupported item types get no widget
        return null;
    }

    /**
     * Pairs a CredentialItem class with the widget constructor for it. produceFor uses
     * getSupportedType to choose the handler and createFor to build the widget.
     */
    private static interface CredentialItemHandler
    {
        EntryWidget createFor(CredentialItem item);
        Class<? extends CredentialItem> getSupportedType();
    }
}
