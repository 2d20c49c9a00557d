package kd.sit.sitbp.common.util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.api.BizService;

/**
 * <p>
 * description: <br/>
 * 服务工厂 （需配合SPI机制使用）<br/>
 * 使用此工具类及BizService 提供服务实现类或接口的查找，规范服务命名及获取<br/>
 * 使用：<br/>
 * 业务代码中调用： <br/>
 *     BizService bizService = BizServiceFactory.lookup(BizServiceA.class); <br/>
 *     bizService.methodA() <br/>
 * 实现类BizService.java中：<br/>
 *     public interface BizServiceA extends BizService{ <br/>
 *         void methodA(); <br/>
 *     } <br/>
 * 实现类：BizServiceA1.java、BizServiceA2.java 均实现了BizServiceA接口<br/>
 *     BizServiceA1和BizServiceA2均需要有实现了name()，此方法将作为此实现的服务名<br/>
 *     BizServiceA1中 public String name(){return "A1"} <br/>
 * kd.sit.sitbp.common.api.BizService文件中需要添加相关实现<br/>
 *     BizServiceA1类 <br/>
 *     BizServiceA2类 <br/>
 * </p>
 *
 */

public class BizServiceFactory {

	/**
	 * 服务名 与 服务 对应
	 */
	private static final Map<String, BizService> SERVICE_MAP_OF_NAME = new HashMap<>();
	/**
	 * key为对应服务接口类，value为k/v是 服务名/服务 的map
	 */
	private static final Map<Class<? extends BizService>, Map<String, BizService>> SERVICE_MAP_OF_CLASS =
			new ConcurrentHashMap<>();

	static{
		ServiceLoader<BizService> services = ServiceLoader.load(BizService.class);
		Iterator<BizService> iterator = services.iterator();
		while(iterator.hasNext()){
			BizService next = iterator.next();
			SERVICE_MAP_OF_NAME.put(next.name(), next);
			List<Class<? extends BizService>> classes = bizServiceClassListOf(next);
			if(!CollectionUtils.isEmpty(classes)){
				for(Class<? extends BizService> clazz : classes){
					Map<String, BizService> serviceMap = SERVICE_MAP_OF_CLASS.computeIfAbsent(clazz,
							key -> new ConcurrentHashMap<>());
					serviceMap.put(next.name(), next);
				}
			}
		}
	}

	/**
	 * 查找服务，通过类
	 * @param clazz 接口类
	 * @param <T> 继承自BizService的接口及实现类
	 * @return 实现类
	 * @throws KDBizException 类未找到实现，类找到多个实现则抛异常
	 */
	public static <T extends BizService> T lookup(Class<T> clazz){
		Map<String, BizService> serviceMap = SERVICE_MAP_OF_CLASS.get(clazz);
		if(CollectionUtils.isEmpty(serviceMap)){
			throw new KDBizException(
					ResManager.loadKDString("{0}对应的服务实现未找到", "BizServiceFactory_1", "sit-sitcs-business",
							clazz)
			);
		}
		if(serviceMap.size() > 1){
			throw new KDBizException(
					ResManager.loadKDString("{0}对应的服务实现找到{1}个，请指定名称", "BizServiceFactory_2", "sit-sitcs-business",
							clazz, serviceMap.size())
			);
		}

		return (T)serviceMap.entrySet().iterator().next().getValue();
	}

	/**
	 * 获取服务，根据名称
	 * @param serviceName 服务名
	 * @param <T> 声明时未指定则不转型
	 * @return 实现类
	 * @throws KDBizException 服务不存在则抛异常
	 */
	public static <T>  T lookup(String serviceName){
		BizService bizService = SERVICE_MAP_OF_NAME.get(serviceName);
		if(bizService == null){
			throw new KDBizException(
					ResManager.loadKDString("{0}对应的服务实现未找到", "BizServiceFactory_0", "sit-sitcs-business",
							serviceName)
			);
		}
		return (T)bizService;
	}

	/**
	 * 获取实现类所实现的BizService子接口
	 * @param bizService 实现类
	 * @return 所实现的BizService子接口列表
	 */
	private static List<Class<? extends BizService>> bizServiceClassListOf(BizService bizService) {
		List<Class<? extends BizService>> result = new ArrayList<>(4);
		collectBizService(bizService.getClass().getGenericInterfaces(), result);
		return result;
	}

	/**
	 * 递归收集继承自BizService的接口(不含BizService本身)
	 * @param genericInterfaces 实现类所实现接口类型数组
	 * @param result 收集到的接口类
	 */
	private static void collectBizService(Type[] genericInterfaces, List<Class<? extends BizService>> result){
		if(ArrayUtils.isEmpty(genericInterfaces)){
			return;
		}
		for(Type genericInterface : genericInterfaces){
			if(!(genericInterface instanceof Class) || genericInterface == BizService.class){
				continue;
			}
			Class<?> clazz = (Class)genericInterface;
			if(BizService.class.isAssignableFrom(clazz)){
				result.add((Class<? extends BizService>)clazz);
			}
			collectBizService(clazz.getGenericInterfaces(), result);
		}
	}

}
