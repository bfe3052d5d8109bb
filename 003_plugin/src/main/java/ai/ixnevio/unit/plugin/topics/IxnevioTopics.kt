/*
 * Declares the plugin's message-bus topics, one per kind of event. Publishers and subscribers must
 * share these exact instances, because the bus keys subscriptions by the Topic object, not by
 * listener type.
 */
package ai.ixnevio.unit.plugin.topics

import com.intellij.util.messages.Topic

object IxnevioTopics {

    val RELOAD_IXNEVIO: Topic<ReloadIxnevioListener> =
            Topic(ReloadIxnevioListener::class.java, Topic.BroadcastDirection.NONE, true)

    /**
     * The warning, info, error and clear topics are separate instances of one listener type. A
     * subscriber receives only what is published on the topic it subscribed to.
     */
    val WARNING_TOPIC: Topic<BannerListener> =
            Topic(BannerListener::class.java, Topic.BroadcastDirection.NONE, true)

    val INFO_TOPIC: Topic<BannerListener> =
            Topic(BannerListener::class.java, Topic.BroadcastDirection.NONE, true)

    val ERROR_TOPIC: Topic<BannerListener> =
            Topic(BannerListener::class.java, Topic.BroadcastDirection.NONE, true)

    val CLEAR_TOPIC: Topic<BannerListener> =
            Topic(BannerListener::class.java, Topic.BroadcastDirection.NONE, true)

    val BLOCK_UI: Topic<BlockUIListener> =
            Topic(BlockUIListener::class.java, Topic.BroadcastDirection.NONE, true)

    val LAUNCHING_ERROR_TOPIC: Topic<LaunchingErrorListener> =
            Topic(LaunchingErrorListener::class.java, Topic.BroadcastDirection.NONE, true)

    val CLASS_RENAMED: Topic<ClassRenamedListener> =
            Topic(ClassRenamedListener::class.java, Topic.BroadcastDirection.NONE, true)
}
