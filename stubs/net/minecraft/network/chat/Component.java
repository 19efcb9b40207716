// Stand-in for the host: a chat component, plain text only.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static Component literal(String text) {
        return () -> text;
    }
}
