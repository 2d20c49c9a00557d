/* Stand-in for the Kingdee Cosmic platform interface kd.bos.mq.MessagePublisher: publishes messages to one queue. */
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
