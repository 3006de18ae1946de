/*
 * A fixed list of four grid styles, each with an id, a display name, large-card and margin flags,
 * and a card width-to-height ratio. The chosen style is stored in Hawk by id and read back as a
 * list index. That works because the ids, 0 to 3, match their positions in the list.
 */
package unnamed;

import com.orhanobut.hawk.Hawk;

import java.util.Arrays;
import java.util.List;

public class LayoutConfig {

    /**
     * A ratio of 0.75 gives a portrait card and 1.33 a landscape one: a card 300 wide is 400 tall
     * at 0.75 and about 226 tall at 1.33.
     */
    private static final List<LayoutConfig> STYLES = Arrays.asList(
            new LayoutConfig(0, "默认", false, false, 0.75f),
            new LayoutConfig(1, "大图", true, false, 0.75f),
            new LayoutConfig(2, "横版", false, false, 1.33f),
            new LayoutConfig(3, "留白", false, true, 0.75f));

    private final int id;
    private final String name;
    private final boolean large;
    private final boolean margin;
    private final float ratio;

    private LayoutConfig(int id, String name, boolean large, boolean margin, float ratio) {
        this.id = id;
        this.name = name;
        this.large = large;
        this.margin = margin;
        this.ratio = ratio;
    }

    /**
     * Same as getStyle.
     */
    public static LayoutConfig get() {
        return getStyle();
    }

    public static LayoutConfig getStyle() {
        // With nothing saved this gives index 0, the first style. A stored number outside 0 to 3
        // makes the list lookup throw.
        return STYLES.get(Hawk.get("layout_style", 0));
    }

    public static List<LayoutConfig> getAll() {
        return STYLES;
    }

    public static void save(LayoutConfig style) {
        Hawk.put("layout_style", style.getId());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLarge() {
        return large;
    }

    public boolean hasMargin() {
        return margin;
    }

    // Width over height: a card's height is its width divided by this.
    public float getRatio() {
        return ratio;
    }
}
