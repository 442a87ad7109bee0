/*
 * Maps each input type to one shared handler that builds its editor; a single factory is created
 * eagerly and handed out by getInstance.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import java.util.EnumMap;
import java.util.Map;

public class InputDataHandlerFactory {
    private InputDataHandlerFactory() {
        // singleton
    }

    /**
     * TEXT and OPTIONAL_TEXT both get a TextHandler; SEPARATOR has no entry.
     */
    private static Map<InputData.Type, InputDataHandler> createHandlerMap() {
        final Map<InputData.Type, InputDataHandler> handlerMap = new EnumMap<InputData.Type, InputDataHandler>(InputData.Type.class);
        handlerMap.put(InputData.Type.TEXT, new TextHandler());
        handlerMap.put(InputData.Type.OPTIONAL_TEXT, new TextHandler());
        handlerMap.put(InputData.Type.PASSWORD, new PasswordHandler());
        handlerMap.put(InputData.Type.CHOICE, new ChoiceHandler());
        return handlerMap;
    }

    private final Map<InputData.Type, InputDataHandler> fHandlerMap = createHandlerMap();

    /**
     * Returns null for SEPARATOR or any other type without an entry.
     */
    public InputDataHandler getHandlerFor(InputData.Type type) {
        return fHandlerMap.get(type);
    }

    /**
     * fHandlerMap is an instance field filled during construction, so declaring it above this line
     * is not needed for it to be ready.
     */
    private static final InputDataHandlerFactory INSTANCE = new InputDataHandlerFactory();

    public static InputDataHandlerFactory getInstance() {
        return INSTANCE;
    }
}
