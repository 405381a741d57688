package com.talmero.booktime.entity.vo.message;

import java.io.Serializable;

/**
 * A topic found by the global search. It carries no fields yet (JsonParser.json2TopicV3 fills
 * none); it travels as the "topic" extra, so it is Serializable.
 */
public class TopicV3 implements Serializable {
}
