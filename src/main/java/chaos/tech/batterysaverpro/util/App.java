package chaos.tech.batterysaverpro.util;

import chaos.tech.batterysaverpro.model.ItemCache;

import java.util.List;

public class App {

    /**
     * The running apps by CPU use, highest first. MainActivity fills it and ListUseCPU shows it.
     */
    public static List<ItemCache> list;
}
