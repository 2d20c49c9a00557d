/* Stand-in for the Kingdee Cosmic platform class kd.bos.mq.MQFactory: makes publishers that keep every published message in memory, per queue, so a caller can read it back. */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();

    // 键：区域|队列
    private final Map<String, List<Object>> published = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        List<Object> messages = published.computeIfAbsent(region + "|" + queue,
                key -> Collections.synchronizedList(new ArrayList<>()));
        return new MessagePublisher() {
            private boolean closed;

            @Override
            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("Publisher of queue " + queue + " is closed.");
                }
                // The message only lands in this list and reaches no consumer, whereas the
                // platform's publisher hands it to the queue for subscribed consumers to receive.
                messages.add(message);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    // 读取某队列已发布的消息
    public List<Object> getPublished(String region, String queue) {
        List<Object> messages = published.get(region + "|" + queue);
        return messages == null ? Collections.emptyList() : new ArrayList<>(messages);
    }

    // 清空已发布的消息
    public void clearPublished() {
        published.clear();
    }
}
