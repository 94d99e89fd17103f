// Stand-in for RongCloud IMKit's io.rong.imkit.RongExtensionManager: the extension modules whose
// plugins the chat's "+" panel shows.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();
    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in detail: a module replaces one of its own class (an app started again in this process). */
    public synchronized void registerExtensionModule(IExtensionModule module) {
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getClass() == module.getClass()) {
                modules.set(i, module);
                return;
            }
        }
        modules.add(module);
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }
}
