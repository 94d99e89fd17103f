/*
 * Supplies plugins for the chat input extension bar: a new GiftPlugin in private conversations and
 * an empty list for every other conversation type.
 */
package club.dorletia.app.view;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云会话扩展栏 ("+") 的插件：私聊里送礼物 (GiftPlugin)。在 AppContext 启动时注册。
 */
public class MyExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> list = new ArrayList<>();
        // A fresh list and plugin are built on every call.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            list.add(new GiftPlugin());
        }
        return list;
    }
}
