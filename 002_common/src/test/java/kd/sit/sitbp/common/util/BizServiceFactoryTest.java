/*
 * Tests BizServiceFactory lookups against the fixture services declared here, both by the name
 * each implementation returns and by interface type. A lookup must resolve a subinterface's
 * implementation from its parent interface and return one shared instance. Ambiguous or unknown
 * keys must fail with a message.
 */
package kd.sit.sitbp.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.sit.sitbp.common.api.BizService;

class BizServiceFactoryTest {

    public interface Greeter extends BizService {
        String greet();
    }

    public interface Counter extends BizService {
    }

    /** 间接继承 BizService 的子接口也要被索引 */
    public interface SubCounter extends Counter {
    }

    /**
     * Unused has no implementation, so looking it up by type must fail.
     */
    public interface Unused extends BizService {
    }

    public static class GreeterA1 implements Greeter {
        public String name() {
            return "A1";
        }

        public String greet() {
            return "hello from A1";
        }
    }

    public static class GreeterA2 implements Greeter {
        public String name() {
            return "A2";
        }

        public String greet() {
            return "hello from A2";
        }
    }

    public static class CounterB1 implements SubCounter {
        public String name() {
            return "B1";
        }
    }

    @Test
    void looksUpByNameAndByTheOnlyImplementationOfAnInterface() {
        Greeter a1 = BizServiceFactory.lookup("A1");
        assertEquals("hello from A1", a1.greet());
        // Counter has only CounterB1, reached through SubCounter, so lookup by type succeeds, and
        // assertSame shows that all three lookups return the same instance.
        Counter b1 = BizServiceFactory.lookup(Counter.class);
        assertSame(b1, BizServiceFactory.lookup(SubCounter.class));
        assertSame(b1, BizServiceFactory.lookup("B1"));
    }

    @Test
    void failsWhenAnInterfaceHasSeveralOrNoImplementationsOrTheNameIsUnknown() {
        KDBizException several = assertThrows(KDBizException.class, () -> BizServiceFactory.lookup(Greeter.class));
        // Class.toString puts interface and a space before the class name, so the expected text
        // starts that way.
        assertEquals(Greeter.class + "对应的服务实现找到2个，请指定名称", several.getMessage());
        KDBizException none = assertThrows(KDBizException.class, () -> BizServiceFactory.lookup(Unused.class));
        assertEquals(Unused.class + "对应的服务实现未找到", none.getMessage());
        KDBizException unknown = assertThrows(KDBizException.class, () -> BizServiceFactory.lookup("zz"));
        assertEquals("zz对应的服务实现未找到", unknown.getMessage());
    }
}
