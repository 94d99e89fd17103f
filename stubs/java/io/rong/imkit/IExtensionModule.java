// Stand-in for RongCloud IMKit's io.rong.imkit.IExtensionModule: a module that adds entries to the
// chat's "+" panel, registered with RongExtensionManager.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    /** The "+" panel entries for a chat of this type. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
