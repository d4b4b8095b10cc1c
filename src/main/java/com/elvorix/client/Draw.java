/*
 * Calls the GUI extractor's text, fill and guiHeight methods, and the game gui's setScreen and
 * screen methods, by reflection. Each Method or Field is looked up on first use and cached in
 * static fields. The three drawing helpers resolve against the runtime class of the first
 * extractor they see and pass reflection errors on to the caller. setScreen turns such errors into
 * IllegalStateException, while currentScreen returns null.
 */
package com.elvorix.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Draw {

    private Draw() {}

    private static Method textMethod;
    private static boolean textHasShadowArg;
    private static Method fillMethod;
    private static Method guiHeightMethod;

    // Looks up the drawing methods once, preferring the text overload with a shadow flag.
    private static void resolve(GuiGraphicsExtractor extractor) throws NoSuchMethodException {
        // The cache is not tied to a class, so later extractors reuse the methods found on the
        // first one.
        if (textMethod != null) return;
        Class<?> type = extractor.getClass();
        Method textFive = null;
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Methods are matched by name and parameter shape; isAssignableFrom also accepts
            // parameters declared as supertypes of Font or Component.
            if (!method.getName().equals("text") || params.length < 5) continue;
            if (!params[0].isAssignableFrom(Font.class) || !params[1].isAssignableFrom(Component.class)
                    || params[2] != int.class || params[3] != int.class || params[4] != int.class) continue;
            // If several five-parameter overloads match, the last one found is kept as the
            // fallback.
            if (params.length == 6 && params[5] == boolean.class) {
                textMethod = method;
                textHasShadowArg = true;
            } else if (params.length == 5) {
                textFive = method;
            }
        }
        if (textMethod == null) textMethod = textFive;
        if (textMethod == null) throw new NoSuchMethodException("text(Font, Component, int, int, int)");
        fillMethod = type.getMethod("fill", int.class, int.class, int.class, int.class, int.class);
        guiHeightMethod = type.getMethod("guiHeight");
    }

    public static void text(GuiGraphicsExtractor extractor, Font font, Component component, int x, int y)
            throws ReflectiveOperationException {
        resolve(extractor);
        if (textHasShadowArg) {
            // 0xFFFFFFFF is opaque white in ARGB, and the extra argument asks for a shadow.
            textMethod.invoke(extractor, font, component, x, y, 0xFFFFFFFF, true);
        } else {
            textMethod.invoke(extractor, font, component, x, y, 0xFFFFFFFF);
        }
    }

    public static void fill(GuiGraphicsExtractor extractor, int x1, int y1, int x2, int y2, int color)
            throws ReflectiveOperationException {
        resolve(extractor);
        fillMethod.invoke(extractor, x1, y1, x2, y2, color);
    }

    public static int guiHeight(GuiGraphicsExtractor extractor) throws ReflectiveOperationException {
        resolve(extractor);
        // The boxed return value is unwrapped through Number, so any numeric return type works.
        return ((Number) guiHeightMethod.invoke(extractor)).intValue();
    }

    private static Field guiField;
    private static Method setScreenMethod;

    public static void setScreen(Screen screen) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            // The gui field is cached once and shared with currentScreen.
            if (guiField == null) guiField = Minecraft.class.getField("gui");
            Object gui = guiField.get(minecraft);
            if (setScreenMethod == null) setScreenMethod = gui.getClass().getMethod("setScreen", Screen.class);
            setScreenMethod.invoke(gui, screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not open screen", e);
        }
    }

    private static Method getScreenMethod;

    public static Object currentScreen() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (guiField == null) guiField = Minecraft.class.getField("gui");
            Object gui = guiField.get(minecraft);
            if (getScreenMethod == null) getScreenMethod = gui.getClass().getMethod("screen");
            return getScreenMethod.invoke(gui);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is reported as no screen being open.
            return null;
        }
    }
}
