/*
 * Tests for SITCertCommonHelper covering licence verification, assigning and releasing per-person
 * licence details with their scene rows, rejection of altered signatures and unknown app ids,
 * de-duplication of details, and country-to-app lookup. setUp empties the in-memory DataStore,
 * sets the account, registers the app-to-group mapping and declares the detail and scene entities
 * before each test. Every cert call takes the same app id, form and person ids, so later
 * assertions read back what earlier calls in the same test wrote.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.sit.sitbp.business.threadpool.SITUnifiedThreadPoolFactory;
import kd.sit.sitbp.common.enums.SITUnifiedTaskTypeEnum;

class SITCertCommonHelperTest {

    /**
     * App id passed to every cert call; setUp maps it to GROUP and FORM, and the unknown-app check
     * uses "zz" in its place.
     */
    private static final String ITC = "17/+CT1QBPNP";
    private static final String FORM = "itc_taxfile";
    private static final String GROUP = "grp_itc";

    /**
     * Runs before each test so no licence rows survive between tests; the account id matters
     * because a signature written under acct1 is rejected once the account changes.
     */
    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setAccountId("acct1");
        // The display name "个税" registered here is the one quoted in the error message asserted in
        // forgedSignatureOrUnknownAppIsRejected.
        HRCertCommonHelper.registerGroup(GROUP, "个税", ITC, FORM);
        // Licence detail: one row per person (pid) and rights group, holding the signature string
        // shastr.
        MainEntityType detail = new MainEntityType(SITCertCommonHelper.SIT_CERTENTITY);
        detail.addProp("pid", new LongProp());
        detail.addProp("shastr", new TextProp());
        detail.addProp("groupid", new TextProp());
        EntityMetadataCache.register(detail);
        // Scene rows point at a detail through certdetail, so deleting a detail must also remove
        // its scenes.
        MainEntityType scene = new MainEntityType(SITCertCommonHelper.SIT_CERTSCENEENTITY);
        scene.addProp("scene", new TextProp());
        scene.addProp("createtime", new DateTimeProp());
        BasedataProp certDetail = new BasedataProp();
        certDetail.setBaseEntityId(SITCertCommonHelper.SIT_CERTENTITY);
        scene.addProp("certdetail", certDetail);
        EntityMetadataCache.register(scene);
    }

    /**
     * The licence service refuses verification, so both calls report failure and mark the result
     * as forbidden.
     */
    @Test
    void licenceServiceRefusesVerification() {
        Map<String, Object> result = SITCertCommonHelper.verifyCert(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(Boolean.FALSE, result.get("result"));
        assertEquals(Boolean.TRUE, result.get("isforbidden"));
        // verifyCert returns the refused ids as a HashSet, while verifyCertForApply at 76 returns
        // them as the List in input order.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), result.get("datas"));
        Map<?, ?> msg = (Map<?, ?>) result.get("msg");
        assertEquals("forbidden", msg.get("infoType"));
        assertEquals("1", msg.get("showMessageType"));

        Map<String, Object> apply = SITCertCommonHelper.verifyCertForApply(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(Boolean.FALSE, apply.get("result"));
        assertEquals(Boolean.TRUE, apply.get("isforbidden"));
        assertEquals(Arrays.asList(1L, 2L), apply.get("datas"));
    }

    @Test
    void assignsThenReleasesLicences() {
        // updateCert reports success and stores the rows even though the message says the licence
        // service refused to update the used count.
        Map<String, Object> result = SITCertCommonHelper.updateCert(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(Boolean.TRUE, result.get("result"));
        // 许可服务拒绝更新已用数量
        assertEquals("1", ((Map<?, ?>) result.get("msg")).get("showMessageType"));

        DynamicObject[] details = SITCertCommonHelper.queryCertDetail(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(2, details.length);
        assertEquals(GROUP, details[0].getString("groupid"));
        // The stored signature is always 64 characters long.
        assertEquals(64, details[0].getString("shastr").length());
        DynamicObject[] scenes = scenes();
        assertEquals(2, scenes.length);
        assertEquals("china_individual", scenes[0].getString("scene"));

        // 已有许可的人员不再分配，只补齐场景
        DataStore.delete(SITCertCommonHelper.SIT_CERTSCENEENTITY, new Object[] {scenes[0].getPkValue()});
        // Re-running for the same two people keeps the detail count at 2 and only recreates the
        // deleted scene, bringing scenes back to 2.
        SITCertCommonHelper.updateCert(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(2, SITCertCommonHelper.queryCertDetail(ITC, FORM, Arrays.asList(1L, 2L)).length);
        assertEquals(2, scenes().length);

        // Releasing removes both the details and every scene that referenced them.
        SITCertCommonHelper.releaseCert(ITC, FORM, Arrays.asList(1L, 2L));
        assertEquals(0, SITCertCommonHelper.queryCertDetail(ITC, FORM, Arrays.asList(1L, 2L)).length);
        assertEquals(0, scenes().length);
    }

    @Test
    void forgedSignatureOrUnknownAppIsRejected() {
        SITCertCommonHelper.updateCert(ITC, FORM, Collections.singletonList(1L));
        DynamicObject detail = SITCertCommonHelper.queryCertDetail(ITC, FORM, Collections.singletonList(1L))[0];
        // Overwriting shastr and saving makes the stored signature no longer match, so the next
        // update over people 1 and 2 must fail as a whole.
        detail.set("shastr", "forged");
        SaveServiceHelper.update(new DynamicObject[] {detail});
        KDBizException forged = assertThrows(KDBizException.class,
                () -> SITCertCommonHelper.updateCert(ITC, FORM, Arrays.asList(1L, 2L)));
        assertEquals("“个税”许可校验异常，请联系管理员。", forged.getMessage());

        // 其他租户下签名不同，同样视为伪造
        SITCertCommonHelper.updateCert(ITC, FORM, Collections.singletonList(3L));
        // Person 3 was signed under acct1; the same row read under acct2 no longer matches its
        // signature.
        RequestContext.get().setAccountId("acct2");
        assertThrows(KDBizException.class,
                () -> SITCertCommonHelper.updateCert(ITC, FORM, Collections.singletonList(3L)));

        // An app id with no group mapping fails before any licence work, with the id echoed in the
        // message.
        KDBizException unknown = assertThrows(KDBizException.class,
                () -> SITCertCommonHelper.updateCert("zz", FORM, Collections.singletonList(1L)));
        assertEquals("appToScene config is error, appid=zz", unknown.getMessage());
    }

    @Test
    void resignIsRefusedAndDuplicatesAreCleaned() throws InterruptedException {
        SITCertCommonHelper.updateCert(ITC, FORM, Collections.singletonList(1L));
        DynamicObject kept = SITCertCommonHelper.queryCertDetail(ITC, FORM, Collections.singletonList(1L))[0];

        // 许可被拒时不重新签名：换租户后签名保持不变
        RequestContext.get().setAccountId("acct2");
        // Runs under acct2, so re-signing would change shastr if it happened.
        SITCertCommonHelper.updateCertDetail(GROUP);
        CountDownLatch done = new CountDownLatch(1);
        // A marker task is queued under the same task type key as the update work, and the test
        // waits up to 10 seconds for it before comparing; assertTrue fails the test if the wait
        // times out.
        SITUnifiedThreadPoolFactory.SERVICE.execute(done::countDown, SITUnifiedTaskTypeEnum.SIT_CERTUPDATETHREADPOOL.getKey(),
                RequestContext.get(), OperationContext.get());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(kept.getString("shastr"),
                SITCertCommonHelper.queryCertDetail(ITC, FORM, Collections.singletonList(1L))[0].getString("shastr"));

        // 同一人员同一权益组的重复明细只保留一条，并删除其场景
        RequestContext.get().setAccountId("acct1");
        // Builds a second detail for person 1 in the same group with the same signature, plus a
        // scene pointing at it, giving 2 scenes in total.
        DynamicObject dup = new DynamicObject(EntityMetadataCache.getDataEntityType(SITCertCommonHelper.SIT_CERTENTITY));
        dup.set("pid", 1L);
        dup.set("groupid", GROUP);
        dup.set("shastr", kept.getString("shastr"));
        SaveServiceHelper.save(new DynamicObject[] {dup});
        DynamicObject dupScene = new DynamicObject(EntityMetadataCache.getDataEntityType(SITCertCommonHelper.SIT_CERTSCENEENTITY));
        dupScene.set("scene", "china_individual");
        dupScene.set("certdetail", dup.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {dupScene});
        assertEquals(2, scenes().length);

        // clearCertDate must keep the original row (kept) and drop the duplicate together with its
        // scene, leaving 1 detail and 1 scene.
        SITCertCommonHelper.clearCertDate(ITC);
        DynamicObject[] left = SITCertCommonHelper.queryCertDetail(ITC, FORM, Collections.singletonList(1L));
        assertEquals(1, left.length);
        assertEquals(kept.getPkValue(), left[0].getPkValue());
        DynamicObject[] scenes = scenes();
        assertEquals(1, scenes.length);
        // certdetail_id is the id stored in the certdetail reference, so the scene that remains
        // must not point at the duplicate.
        assertNotEquals(dup.getPkValue(), scenes[0].getLong("certdetail_id"));
    }

    @Test
    void findsAppConfigurationOfCountry() {
        BasedataEntityType country = new BasedataEntityType("bd_country");
        EntityMetadataCache.register(country);
        MainEntityType rel = new MainEntityType("sitbs_appcountryrel");
        // The relation entity gets base-data references app, country and currency, with base
        // entity ids bd_app, bd_country and bd_currency.
        for (String ref : new String[] {"app", "country", "currency"}) {
            BasedataProp prop = new BasedataProp();
            prop.setBaseEntityId("bd_country".equals(ref) ? ref : "bd_" + ref);
            rel.addProp(ref, prop);
        }
        rel.addProp("enable", new TextProp());
        rel.addProp("status", new TextProp());
        EntityMetadataCache.register(rel);
        DynamicObject[] countries = {new DynamicObject(country), new DynamicObject(country)};
        SaveServiceHelper.save(countries);
        // Both relations are enabled ("1"), but only the one with status "C" is returned; the "A"
        // relation yields null at 183.
        DynamicObject audited = relation(rel, countries[0], "1", "C");
        relation(rel, countries[1], "1", "A");

        DynamicObject found = SITCertCommonHelper.queryAppInfoByCountryId((Long) countries[0].getPkValue());
        assertEquals(audited.getPkValue(), found.getPkValue());
        assertNull(SITCertCommonHelper.queryAppInfoByCountryId((Long) countries[1].getPkValue()));
    }

    /**
     * Saves one relation row and returns it so its generated primary key can be compared.
     */
    private static DynamicObject relation(MainEntityType rel, DynamicObject country, String enable, String status) {
        DynamicObject row = new DynamicObject(rel);
        row.set("country", country);
        row.set("enable", enable);
        row.set("status", status);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    private static DynamicObject[] scenes() {
        // A null filter loads every scene row in the store.
        return BusinessDataServiceHelper.load(SITCertCommonHelper.SIT_CERTSCENEENTITY, "id,scene,certdetail", null);
    }
}
