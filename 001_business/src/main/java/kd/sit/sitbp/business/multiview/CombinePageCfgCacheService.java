/*
 * Reads a combined-page configuration by id through the sitbp app cache, loading it from the
 * configuration entity and caching it when it is missing. The singleton holds no state of its own,
 * so everything shared goes through the app cache.
 */
package kd.sit.sitbp.business.multiview;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组合页面配置缓存服务：按配置 id 读取组合页面配置，缓存在应用缓存中
 */
public class CombinePageCfgCacheService {

    private static final String CFG_ENTITY = "sitbp_combinepagecfg";

    private static final String CACHE_KEY_PREFIX = "sitbp_combinepagecfg_";

    private static final CombinePageCfgCacheService INSTANCE = new CombinePageCfgCacheService();

    private CombinePageCfgCacheService() {
    }

    public static CombinePageCfgCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * 获取组合页面配置
     *
     * @param cfgId 配置id
     * @return pageframereg：页面框架注册编码；PageJson：页面结构配置（toppage、mainentry、tabentry、siderentry）
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getCfg(Long cfgId) {
        IAppCache appCache = AppCache.get("sitbp");
        // One cache entry per id; a null id gives the key "sitbp_combinepagecfg_null".
        String cacheKey = CACHE_KEY_PREFIX + cfgId;
        Map<String, Object> cfg = appCache.get(cacheKey, Map.class);
        if (cfg != null) {
            return cfg;
        }

        // On a miss the whole record is loaded but only two values are kept: the frame
        // registration number, read through the pageframereg reference, and the page JSON text.
        DynamicObject cfgDy = new HRBaseServiceHelper(CFG_ENTITY).loadSingle(cfgId);
        if (cfgDy == null) {
            // A missing record raises a business error that carries the id, and nothing is cached,
            // so the next call queries again.
            throw new KDBizException(ResManager.loadKDString("组合页面配置不存在：{0}", "CombinePageCfgCacheService_0",
                    "sit-sitbp-business", String.valueOf(cfgId)));
        }
        cfg = new HashMap<>(2);
        cfg.put("pageframereg", cfgDy.getString("pageframereg.number"));
        cfg.put("PageJson", cfgDy.getString("pagejson"));
        // Nothing in this class refreshes the entry, so a later change to the stored record is not
        // read while the entry stays cached.
        appCache.put(cacheKey, cfg);
        return cfg;
    }
}
