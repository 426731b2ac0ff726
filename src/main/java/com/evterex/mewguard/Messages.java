/*
 * Turns a message key into text for a player's chat or action bar. The configured language picks a
 * JSON file on the classpath, where the key is looked up, and the arguments are then filled in
 * with String.format. Each language's file is parsed once, on first use, and kept in a static map
 * for later messages.
 */
package com.evterex.mewguard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 消息 — 按配置语言从 assets/mewguard/lang/<lang>.json 取文本，填入参数后发给玩家
 */
public class Messages {
    /** Message files by language, each read once. */
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    public static void sendChat(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.literal(format(key, args)));
    }

    public static void sendActionBar(ServerPlayer player, String key, Object... args) {
        // true shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.literal(format(key, args)), true);
    }

    /** 'ru' gives Russian and anything else English; a key missing in Russian falls back to English. */
    private static String format(String key, Object... args) {
        String language = "ru".equals(MewGuardConfig.DEFAULT_LANGUAGE.get()) ? "ru" : "en";
        String text = messages(language).get(key);
        if (text == null) text = messages("en").getOrDefault(key, key);
        // The arguments go through String.format, so a literal percent sign in a message must be
        // written as %%. A key found in neither file becomes the format string itself, so an
        // unknown key 'x' prints 'x'.
        return String.format(text, args);
    }

    private static Map<String, String> messages(String language) {
        // computeIfAbsent on a HashMap stores nothing when the loader throws, so a failed read is
        // tried again on the next message in that language.
        return LANGUAGES.computeIfAbsent(language, lang -> {
            try (Reader reader = new InputStreamReader(
                    Messages.class.getResourceAsStream("/assets/mewguard/lang/" + lang + ".json"), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
