// Stand-in for Minecraft 1.21.1's LanguageManager: the selected language code (options.txt's
// "lang"), en_us unless the run picks another.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        this.selected = code;
    }
}
