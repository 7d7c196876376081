package com.ixbeno.items.moments

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.Topic

/** A topic (hashtag) of the topics strip above the moments. */
class ItemTopicViewModel(topic: Topic) : RecyclerItemViewModel<ItemTopicViewModel.Model>() {

    class Model(private val topic: Topic) : IModel {
        fun id() = topic.hash_tag_id
        fun name() = topic.hash_tag
    }

    override val initModel = Model(topic)
}
