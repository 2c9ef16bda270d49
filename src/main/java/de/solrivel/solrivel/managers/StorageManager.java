/*
 * Holds app data in three places: in memory, in a cache file, and behind a content provider. One
 * shared instance builds sorted country and language tables from app resources the first time they
 * are asked for, keeps a map from other users' ids to names, and serializes a user object to a
 * file named "user" in a given directory. The other methods turn JSON nodes, REST model objects
 * and places into ContentValues and write them through a ContentResolver to the travel, activity,
 * ad and place URIs of ProviderContract. The bulk saves build every row before they delete the old
 * ones and bulk insert, so a failure while rows are being built leaves the stored rows as they
 * were. getOtherUserDataFromId needs the map to exist, and only writeOtherUsersMap creates it.
 */
package de.solrivel.solrivel.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.models.ModelLanguage;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.models.RestActivity;
import de.solrivel.solrivel.models.RestUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor means getInstance is the only way to get an object of this class, so
 * every caller shares the same cached tables and user map.
 */
public class StorageManager {

    /**
     * Created when the class initializes, so getInstance returns a ready instance from its first
     * call.
     */
    private static StorageManager ourInstance = new StorageManager();

    public static StorageManager getInstance() {
        // ourInstance is only ever assigned a new object in the shown code, so this branch only
        // runs if the field is null when getInstance is called.
        if (ourInstance == null) {
            ourInstance = new StorageManager();
        }
        return ourInstance;
    }

    /**
     * AD_TYPE_TRAVEL and AD_TYPE_GENERAL are values that can be passed as adType to saveAds, where
     * they are stored in the ad_type column and used to pick which rows to replace.
     */
    public static final String AD_TYPE_TRAVEL = "typeTravel";
    public static final String AD_TYPE_GENERAL = "typeGeneral";
    /**
     * Built on the first getCountries call and reused afterwards; findCountry scans it after
     * making sure it exists.
     */
    private ModelCountry[] countries;
    /**
     * Built on the first getLanguage call and reused afterwards, the same way as countries.
     */
    private ModelLanguage[] languages;
    /**
     * Maps a user id to a string for users other than the current one; it stays null until
     * writeOtherUsersMap runs for the first time.
     */
    private HashMap<String, String> otherUsersMap;

    private StorageManager() {
    }

    /**
     * Builds the table only while countries is null, so only the first call uses its res argument;
     * later calls return the cached, already sorted array whatever Resources they pass. Callers
     * get the live array, not a copy.
     */
    public ModelCountry[] getCountries(Resources res) {
        if (countries == null) {
            // The size must equal the number of assignments below, which run from index 0 to 138.
            // A slot left null would make Arrays.sort throw a NullPointerException when it
            // compares elements.
            countries = new ModelCountry[139];

            // This first entry uses R.string.a; the entry put at index 0 after sorting uses
            // R.string.flags_world instead.
            countries[0] = new ModelCountry(res, "world", 36.7934593, 14.86672, 0, R.string.a, R.drawable.world);
            countries[1] = new ModelCountry(res, "ar", -38.4191625, -63.5989206, 3, R.string.flags_ar, R.drawable.ar);
            countries[2] = new ModelCountry(res, "au", -27.9210555, 133.247866, 2, R.string.flags_au, R.drawable.au);
            countries[3] = new ModelCountry(res, "at", 47.516231, 14.550072, 5, R.string.flags_at, R.drawable.at);
            countries[4] = new ModelCountry(res, "be", 50.958172, 4.662897, 6, R.string.flags_be, R.drawable.be);
            countries[5] = new ModelCountry(res, "bz", 17.548131, -88.431655, 7, R.string.flags_bz, R.drawable.bz);
            countries[6] = new ModelCountry(res, "bt", 27.5293611, 89.3147166, 5, R.string.flags_bt, R.drawable.bt);
            countries[7] = new ModelCountry(res, "bo", -16.2257151, -68.043451, 4, R.string.flags_bo, R.drawable.bo);
            countries[8] = new ModelCountry(res, "bw", -22.322312, 22.4436439, 5, R.string.flags_bw, R.drawable.bw);
            countries[9] = new ModelCountry(res, "br", -14.2392976, -53.1805017, 2, R.string.flags_br, R.drawable.br);
            countries[10] = new ModelCountry(res, "bg", 42.7215448, 24.3622915, 5, R.string.flags_bg, R.drawable.bg);
            countries[11] = new ModelCountry(res, "kh", 11.9879666, 104.9806145, 5, R.string.flags_kh, R.drawable.kh);
            countries[12] = new ModelCountry(res, "ca", 56, -96, 2, R.string.flags_ca, R.drawable.ca);
            countries[13] = new ModelCountry(res, "ic", 28.29156, -16.62913, 6, R.string.flags_ic, R.drawable.ic);
            countries[14] = new ModelCountry(res, "cbb", 18.4341477, -81.3196441, 3, R.string.flags_cbb, R.drawable.cbb);
            countries[15] = new ModelCountry(res, "cl", -33.4724228, -70.7699136, 2, R.string.flags_cl, R.drawable.cl);
            countries[16] = new ModelCountry(res, "cn", 35.8592948, 104.1361118, 1, R.string.flags_cn, R.drawable.cn);
            countries[17] = new ModelCountry(res, "co", 4.570868, -74.2973329, 4, R.string.flags_co, R.drawable.co);
            countries[18] = new ModelCountry(res, "cr", 9.6310891, -85.3753983, 5, R.string.flags_cr, R.drawable.cr);
            countries[19] = new ModelCountry(res, "hr", 45.1, 15.2, 5, R.string.flags_hr, R.drawable.hr);
            countries[20] = new ModelCountry(res, "cu", 21.521757, -77.7811669, 4, R.string.flags_cu, R.drawable.cu);
            countries[21] = new ModelCountry(res, "cy", 35.126413, 33.4298589, 5, R.string.flags_cy, R.drawable.cy);
            countries[22] = new ModelCountry(res, "cz", 49.8174919, 15.472962, 5, R.string.flags_cz, R.drawable.cz);
            countries[23] = new ModelCountry(res, "dk", 56.26392, 9.501785, 5, R.string.flags_dk, R.drawable.dk);
            countries[24] = new ModelCountry(res, "ae", 25.0741032, 55.0897606, 6, R.string.flags_ae, R.drawable.ae);
            countries[25] = new ModelCountry(res, "ec", -1.831239, -78.183405, 5, R.string.flags_ec, R.drawable.ec);
            countries[26] = new ModelCountry(res, "eg", 26.7746433, 26.3032966, 3, R.string.flags_eg, R.drawable.eg);
            countries[27] = new ModelCountry(res, "ee", 58.595272, 25.0136069, 5, R.string.flags_ee, R.drawable.ee);
            countries[28] = new ModelCountry(res, "et", 9.145, 40.48967, 4, R.string.flags_et, R.drawable.et);
            countries[29] = new ModelCountry(res, "fj", -17.4567281, 178.1371467, 5, R.string.flags_fj, R.drawable.fj);
            countries[30] = new ModelCountry(res, "fi", 61.9241099, 25.748151, 3, R.string.flags_fi, R.drawable.fi);
            countries[31] = new ModelCountry(res, "fr", 46.2157467, 2.2088258, 4, R.string.flags_fr, R.drawable.fr);
            countries[32] = new ModelCountry(res, "ge", 42.315407, 43.356892, 5, R.string.flags_ge, R.drawable.ge);
            countries[33] = new ModelCountry(res, "de", 51.1719674, 10.4541194, 4, R.string.flags_de, R.drawable.de);
            countries[34] = new ModelCountry(res, "gr", 38.2748976, 23.8102717, 4, R.string.flags_gr, R.drawable.gr);
            countries[35] = new ModelCountry(res, "gt", 15.783471, -90.2307589, 5, R.string.flags_gt, R.drawable.gt);
            countries[36] = new ModelCountry(res, "hk", 22.396428, 114.109497, 8, R.string.flags_hk, R.drawable.hk);
            countries[37] = new ModelCountry(res, "hu", 47.162494, 19.503304, 5, R.string.flags_hu, R.drawable.hu);
            countries[38] = new ModelCountry(res, "is", 64.96305, -19.02084, 5, R.string.flags_is, R.drawable.is);
            countries[39] = new ModelCountry(res, "in", 20.593684, 78.96288, 3, R.string.flags_in, R.drawable.in);
            countries[40] = new ModelCountry(res, "id", -2.548926, 118.0148634, 5, R.string.flags_id, R.drawable.id);
            countries[41] = new ModelCountry(res, "ir", 32.427908, 53.6880459, 3, R.string.flags_ir, R.drawable.ir);
            countries[42] = new ModelCountry(res, "ie", 53.41291, -8.2438899, 5, R.string.flags_ie, R.drawable.ie);
            countries[43] = new ModelCountry(res, "il", 31.046051, 34.8516119, 5, R.string.flags_il, R.drawable.il);
            countries[44] = new ModelCountry(res, "it", 41.2924601, 12.5736108, 4, R.string.flags_it, R.drawable.it);
            countries[45] = new ModelCountry(res, "jp", 34.7857324, 134.3756902, 3, R.string.flags_jp, R.drawable.jp);
            countries[46] = new ModelCountry(res, "jo", 30.585164, 36.238414, 5, R.string.flags_jo, R.drawable.jo);
            countries[47] = new ModelCountry(res, "ke", -0.023559, 37.906193, 4, R.string.flags_ke, R.drawable.ke);
            countries[48] = new ModelCountry(res, "la", 18.206296, 103.889022, 5, R.string.flags_la, R.drawable.la);
            countries[49] = new ModelCountry(res, "lv", 56.879635, 24.6031889, 5, R.string.flags_lv, R.drawable.lv);
            countries[50] = new ModelCountry(res, "lt", 55.169438, 23.8812749, 5, R.string.flags_lt, R.drawable.lt);
            countries[51] = new ModelCountry(res, "lu", 49.815273, 6.129583, 7, R.string.flags_lu, R.drawable.lu);
            countries[52] = new ModelCountry(res, "mg", -18.766947, 46.8691069, 3, R.string.flags_mg, R.drawable.mg);
            countries[53] = new ModelCountry(res, "my", 4.140634, 109.6181485, 4, R.string.flags_my, R.drawable.my);
            countries[54] = new ModelCountry(res, "mv", 1.977247, 73.5361034, 8, R.string.flags_mv, R.drawable.mv);
            countries[55] = new ModelCountry(res, "mt", 35.937496, 14.3754159, 6, R.string.flags_mt, R.drawable.mt);
            countries[56] = new ModelCountry(res, "ma", 31.791702, -7.09262, 4, R.string.flags_ma, R.drawable.ma);
            countries[57] = new ModelCountry(res, "mu", -20.348404, 57.5521519, 8, R.string.flags_mu, R.drawable.mu);
            countries[58] = new ModelCountry(res, "mx", 23.6266557, -102.5377501, 3, R.string.flags_mx, R.drawable.mx);
            countries[59] = new ModelCountry(res, "mc", 43.7384176, 7.4246157, 10, R.string.flags_mc, R.drawable.mc);
            countries[60] = new ModelCountry(res, "mn", 46.8625, 103.84666, 4, R.string.flags_mn, R.drawable.mn);
            countries[61] = new ModelCountry(res, "mz", -18.665695, 35.5295619, 4, R.string.flags_mz, R.drawable.mz);
            countries[62] = new ModelCountry(res, "mm", 19.0734474, 96.6710399, 4, R.string.flags_mm, R.drawable.mm);
            countries[63] = new ModelCountry(res, "na", -22.95764, 18.4904099, 3, R.string.flags_na, R.drawable.na);
            countries[64] = new ModelCountry(res, "np", 28.394857, 84.124008, 4, R.string.flags_np, R.drawable.np);
            countries[65] = new ModelCountry(res, "nl", 52.132633, 5.2912659, 5, R.string.flags_nl, R.drawable.nl);
            countries[66] = new ModelCountry(res, "nz", -43.3744881, 172.4662705, 3, R.string.flags_nz, R.drawable.nz);
            countries[67] = new ModelCountry(res, "ni", 12.86542, -85.20723, 5, R.string.flags_ni, R.drawable.ni);
            countries[68] = new ModelCountry(res, "no", 60.4720239, 8.4689459, 4, R.string.flags_no, R.drawable.no);
            countries[69] = new ModelCountry(res, "pa", 8.4266475, -81.2265805, 5, R.string.flags_pa, R.drawable.pa);
            countries[70] = new ModelCountry(res, "py", -23.4425, -58.44383, 4, R.string.flags_py, R.drawable.py);
            countries[71] = new ModelCountry(res, "pe", -9.1951882, -74.9904166, 3, R.string.flags_pe, R.drawable.pe);
            countries[72] = new ModelCountry(res, "ph", 11.6978351, 122.6217542, 4, R.string.flags_ph, R.drawable.ph);
            countries[73] = new ModelCountry(res, "pl", 51.919438, 19.1451359, 4, R.string.flags_pl, R.drawable.pl);
            countries[74] = new ModelCountry(res, "pt", 39.3998719, -8.224454, 4, R.string.flags_pt, R.drawable.pt);
            countries[75] = new ModelCountry(res, "pr", 18.220833, -66.590149, 6, R.string.flags_pr, R.drawable.pr);
            countries[76] = new ModelCountry(res, "ru", 55.755826, 37.6173, 1, R.string.flags_ru, R.drawable.ru);
            countries[77] = new ModelCountry(res, "rs", 44.016521, 21.0058589, 5, R.string.flags_rs, R.drawable.rs);
            countries[78] = new ModelCountry(res, "sc", -4.679574, 55.491977, 8, R.string.flags_sc, R.drawable.sc);
            countries[79] = new ModelCountry(res, "sg", 1.3147308, 103.8470128, 9, R.string.flags_sg, R.drawable.sg);
            countries[80] = new ModelCountry(res, "sk", 48.669026, 19.699024, 5, R.string.flags_sk, R.drawable.sk);
            countries[81] = new ModelCountry(res, "si", 46.1512409, 14.9954629, 5, R.string.flags_si, R.drawable.si);
            countries[82] = new ModelCountry(res, "za", -28.4792905, 24.6722914, 3, R.string.flags_za, R.drawable.za);
            countries[83] = new ModelCountry(res, "kr", 35.9077569, 127.766922, 5, R.string.flags_kr, R.drawable.kr);
            countries[84] = new ModelCountry(res, "es", 40.2085, -3.713, 4, R.string.flags_es, R.drawable.es);
            countries[85] = new ModelCountry(res, "lk", 7.8730539, 80.7717969, 5, R.string.flags_lk, R.drawable.lk);
            countries[86] = new ModelCountry(res, "se", 60.128161, 18.643501, 3, R.string.flags_se, R.drawable.se);
            countries[87] = new ModelCountry(res, "ch", 46.8131873, 8.22421, 5, R.string.flags_ch, R.drawable.ch);
            countries[88] = new ModelCountry(res, "tw", 23.69781, 120.9605149, 5, R.string.flags_tw, R.drawable.tw);
            countries[89] = new ModelCountry(res, "tz", -6.36903, 34.88882, 4, R.string.flags_tz, R.drawable.tz);
            countries[90] = new ModelCountry(res, "th", 13.03887, 101.490104, 4, R.string.flags_th, R.drawable.th);
            countries[91] = new ModelCountry(res, "tn", 33.886917, 9.537499, 5, R.string.flags_tn, R.drawable.tn);
            countries[92] = new ModelCountry(res, "tr", 38.963745, 35.243322, 3, R.string.flags_tr, R.drawable.tr);
            countries[93] = new ModelCountry(res, "us", 37.6, -95.665, 2, R.string.flags_us, R.drawable.us);
            countries[94] = new ModelCountry(res, "ug", 1.373333, 32.290275, 5, R.string.flags_ug, R.drawable.ug);
            countries[95] = new ModelCountry(res, "ua", 48.379433, 31.1655799, 4, R.string.flags_ua, R.drawable.ua);
            countries[96] = new ModelCountry(res, "uk", 55.3632592, -3.4433238, 4, R.string.flags_uk, R.drawable.uk);
            countries[97] = new ModelCountry(res, "uy", -32.52278, -55.76584, 5, R.string.flags_uy, R.drawable.uy);
            countries[98] = new ModelCountry(res, "vn", 13.6650138, 108.5326446, 5, R.string.flags_vn, R.drawable.vn);
            countries[99] = new ModelCountry(res, "zw", -19.015438, 29.1548569, 5, R.string.flags_zw, R.drawable.zw);
            countries[100] = new ModelCountry(res, "ao", -11.20269, 17.87388, 4, R.string.flags_ao, R.drawable.ao);
            countries[101] = new ModelCountry(res, "am", 40.069099, 45.038189, 6, R.string.flags_am, R.drawable.am);
            countries[102] = new ModelCountry(res, "az", 40.143105, 47.576927, 5, R.string.flags_az, R.drawable.az);
            countries[103] = new ModelCountry(res, "sv", 13.794185, -88.89653, 6, R.string.flags_sv, R.drawable.sv);
            countries[104] = new ModelCountry(res, "cm", 7.369722, 12.354722, 4, R.string.flags_cm, R.drawable.cm);
            countries[105] = new ModelCountry(res, "kz", 48.019573, 66.923684, 4, R.string.flags_kz, R.drawable.kz);
            countries[106] = new ModelCountry(res, "kg", 41.20438, 74.766098, 4, R.string.flags_kg, R.drawable.kg);
            countries[107] = new ModelCountry(res, "lb", 33.854721, 35.862285, 5, R.string.flags_lb, R.drawable.lb);
            countries[108] = new ModelCountry(res, "md", 47.411631, 28.369885, 5, R.string.flags_md, R.drawable.md);
            countries[109] = new ModelCountry(res, "ng", 9.081999, 8.675277, 4, R.string.flags_ng, R.drawable.ng);
            countries[110] = new ModelCountry(res, "om", 21.512583, 55.923255, 4, R.string.flags_om, R.drawable.om);
            countries[111] = new ModelCountry(res, "rw", -1.940278, 29.873888, 6, R.string.flags_rw, R.drawable.rw);
            countries[112] = new ModelCountry(res, "ro", 45.943161, 24.96676, 4, R.string.flags_ro, R.drawable.ro);
            countries[113] = new ModelCountry(res, "zm", -13.133897, 27.849332, 3, R.string.flags_zm, R.drawable.zm);
            countries[114] = new ModelCountry(res, "sa", 23.885942, 45.079162, 3, R.string.flags_sa, R.drawable.sa);
            countries[115] = new ModelCountry(res, "sn", 14.497401, -14.452362, 5, R.string.flags_sn, R.drawable.sn);
            countries[116] = new ModelCountry(res, "tj", 38.861034, 71.276093, 4, R.string.flags_tj, R.drawable.tj);
            countries[117] = new ModelCountry(res, "tm", 38.969719, 59.556278, 4, R.string.flags_tm, R.drawable.tm);
            countries[118] = new ModelCountry(res, "uz", 41.377491, 64.585262, 4, R.string.flags_uz, R.drawable.uz);
            countries[119] = new ModelCountry(res, "by", 53.709807, 27.953389, 4, R.string.flags_by, R.drawable.by);
            countries[120] = new ModelCountry(res, "al", 41.153332, 20.168331, 6, R.string.flags_al, R.drawable.al);
            countries[121] = new ModelCountry(res, "me", 42.708678, 19.37439, 6, R.string.flags_me, R.drawable.me);
            countries[122] = new ModelCountry(res, "ba", 43.915886, 17.679076, 6, R.string.flags_ba, R.drawable.ba);
            countries[123] = new ModelCountry(res, "pk", 30.375321, 69.345116, 4, R.string.flags_pk, R.drawable.pk);
            countries[124] = new ModelCountry(res, "hn", 15.199999, -86.241905, 6, R.string.flags_hn, R.drawable.hn);
            countries[125] = new ModelCountry(res, "ve", 6.42375, -66.58973, 4, R.string.flags_ve, R.drawable.ve);

            countries[126] = new ModelCountry(res, "gf", 3.933889, -53.125782, 6, R.string.flags_gf, R.drawable.gf);
            // The drawable name does not always match the code: here it is R.drawable.dom for code
            // "do", and the next line pairs "ja" with R.drawable.jm. Lookups by code therefore
            // cannot derive the drawable name from the code.
            countries[127] = new ModelCountry(res, "do", 18.735693, -70.162651, 6, R.string.flags_do, R.drawable.dom);
            countries[128] = new ModelCountry(res, "ja", 18.109581, -77.297508, 6, R.string.flags_ja, R.drawable.jm);
            countries[129] = new ModelCountry(res, "bs", 25.03428, -77.39628, 7, R.string.flags_bs, R.drawable.bs);
            countries[130] = new ModelCountry(res, "bj", 9.30769, 2.315834, 6, R.string.flags_bj, R.drawable.bj);
            countries[131] = new ModelCountry(res, "gm", 13.443182, -15.310139, 7, R.string.flags_gm, R.drawable.gm);
            countries[132] = new ModelCountry(res, "gh", 7.946527, -1.023194, 5, R.string.flags_gh, R.drawable.gh);
            countries[133] = new ModelCountry(res, "gn", 9.945587, -9.696645, 5, R.string.flags_gn, R.drawable.gn);
            countries[134] = new ModelCountry(res, "ga", -0.803689, 11.609444, 5, R.string.flags_ga, R.drawable.ga);
            countries[135] = new ModelCountry(res, "tg", 8.619543, 0.824782, 6, R.string.flags_tg, R.drawable.tg);
            countries[136] = new ModelCountry(res, "bi", -3.373056, 29.918886, 6, R.string.flags_bi, R.drawable.bi);
            countries[137] = new ModelCountry(res, "qa", 25.354826, 51.183884, 7, R.string.flags_qa, R.drawable.qa);
            countries[138] = new ModelCountry(res, "bh", 26.0667, 50.5577, 9, R.string.flags_bh, R.drawable.bh);


            // The order comes from ModelCountry's natural ordering, so the element type must be
            // Comparable, otherwise Arrays.sort throws ClassCastException. After this call the
            // array indices no longer match the ones used in the assignments above.
            Arrays.sort(countries);
            // Overwrites slot 0 after the sort, so index 0 always holds a world entry with the
            // flags_world label. Whatever object the sort left at index 0 is dropped from the
            // array.
            countries[0] = new ModelCountry(res, "world", 36.7934593, 14.86672, 0, R.string.flags_world, R.drawable.world);
        }
        return countries;
    }

    /**
     * Builds the table only while languages is null, so only the first call's Resources is used,
     * and the same sorted array is returned every time.
     */
    public ModelLanguage[] getLanguage(Resources res) {
        if (languages == null) {

            // The size must equal the 63 assignments below, indices 0 to 62; a null slot would
            // make Arrays.sort throw.
            languages = new ModelLanguage[63];

            languages[0] = new ModelLanguage(res, "af", R.string.langs_af);
            languages[1] = new ModelLanguage(res, "ar", R.string.langs_ar);
            languages[2] = new ModelLanguage(res, "az", R.string.langs_az);
            languages[3] = new ModelLanguage(res, "ba", R.string.langs_ba);
            languages[4] = new ModelLanguage(res, "be", R.string.langs_be);
            languages[5] = new ModelLanguage(res, "bg", R.string.langs_bg);
            languages[6] = new ModelLanguage(res, "bh", R.string.langs_bh);
            languages[7] = new ModelLanguage(res, "bo", R.string.langs_bo);
            languages[8] = new ModelLanguage(res, "bs", R.string.langs_bs);
            languages[9] = new ModelLanguage(res, "cs", R.string.langs_cs);
            languages[10] = new ModelLanguage(res, "da", R.string.langs_da);
            languages[11] = new ModelLanguage(res, "de", R.string.langs_de);
            languages[12] = new ModelLanguage(res, "el", R.string.langs_el);
            languages[13] = new ModelLanguage(res, "en", R.string.langs_en);
            languages[14] = new ModelLanguage(res, "es", R.string.langs_es);
            languages[15] = new ModelLanguage(res, "et", R.string.langs_et);
            languages[16] = new ModelLanguage(res, "fa", R.string.langs_fa);
            languages[17] = new ModelLanguage(res, "fi", R.string.langs_fi);
            languages[18] = new ModelLanguage(res, "fr", R.string.langs_fr);
            languages[19] = new ModelLanguage(res, "ga", R.string.langs_ga);
            languages[20] = new ModelLanguage(res, "he", R.string.langs_he);
            languages[21] = new ModelLanguage(res, "hi", R.string.langs_hi);
            languages[22] = new ModelLanguage(res, "hr", R.string.langs_hr);
            languages[23] = new ModelLanguage(res, "hu", R.string.langs_hu);
            languages[24] = new ModelLanguage(res, "hy", R.string.langs_hy);
            languages[25] = new ModelLanguage(res, "id", R.string.langs_id);
            languages[26] = new ModelLanguage(res, "is", R.string.langs_is);
            languages[27] = new ModelLanguage(res, "it", R.string.langs_it);
            languages[28] = new ModelLanguage(res, "ja", R.string.langs_ja);
            languages[29] = new ModelLanguage(res, "ka", R.string.langs_ka);
            languages[30] = new ModelLanguage(res, "ko", R.string.langs_ko);
            languages[31] = new ModelLanguage(res, "ks", R.string.langs_ks);
            languages[32] = new ModelLanguage(res, "ku", R.string.langs_ku);
            languages[33] = new ModelLanguage(res, "ky", R.string.langs_ky);
            languages[34] = new ModelLanguage(res, "lt", R.string.langs_lt);
            languages[35] = new ModelLanguage(res, "lv", R.string.langs_lv);
            languages[36] = new ModelLanguage(res, "mk", R.string.langs_mk);
            languages[37] = new ModelLanguage(res, "mn", R.string.langs_mn);
            languages[38] = new ModelLanguage(res, "mt", R.string.langs_mt);
            languages[39] = new ModelLanguage(res, "my", R.string.langs_my);
            languages[40] = new ModelLanguage(res, "ne", R.string.langs_ne);
            languages[41] = new ModelLanguage(res, "nl", R.string.langs_nl);
            languages[42] = new ModelLanguage(res, "no", R.string.langs_no);
            languages[43] = new ModelLanguage(res, "pl", R.string.langs_pl);
            languages[44] = new ModelLanguage(res, "pt", R.string.langs_pt);
            languages[45] = new ModelLanguage(res, "ro", R.string.langs_ro);
            languages[46] = new ModelLanguage(res, "ru", R.string.langs_ru);
            languages[47] = new ModelLanguage(res, "sa", R.string.langs_sa);
            languages[48] = new ModelLanguage(res, "sk", R.string.langs_sk);
            languages[49] = new ModelLanguage(res, "sl", R.string.langs_sl);
            languages[50] = new ModelLanguage(res, "sq", R.string.langs_sq);
            languages[51] = new ModelLanguage(res, "sr", R.string.langs_sr);
            languages[52] = new ModelLanguage(res, "sv", R.string.langs_sv);
            languages[53] = new ModelLanguage(res, "sw", R.string.langs_sw);
            languages[54] = new ModelLanguage(res, "th", R.string.langs_th);
            languages[55] = new ModelLanguage(res, "tk", R.string.langs_tk);
            languages[56] = new ModelLanguage(res, "tr", R.string.langs_tr);
            languages[57] = new ModelLanguage(res, "uk", R.string.langs_uk);
            languages[58] = new ModelLanguage(res, "ur", R.string.langs_ur);
            languages[59] = new ModelLanguage(res, "uz", R.string.langs_uz);
            languages[60] = new ModelLanguage(res, "vi", R.string.langs_vi);
            languages[61] = new ModelLanguage(res, "zh", R.string.langs_zh);
            languages[62] = new ModelLanguage(res, "zu", R.string.langs_zu);

            // Orders the array by ModelLanguage's natural ordering, so the element type must be
            // Comparable. The alphabetical order of the codes above is not guaranteed to survive
            // the sort.
            Arrays.sort(languages);
        }
        return languages;
    }

    /**
     * Linear scan of the sorted country table. It returns the first entry whose code equals the
     * argument, or null if none does. For example, "de" returns the entry built with
     * R.string.flags_de.
     */
    public ModelCountry findCountry(Resources res, String code) {
        // Called only to make sure countries is built; the loop below reads the field, not the
        // returned value.
        getCountries(res);
        for (ModelCountry item : countries) {
            // equals is called on the stored code, so a null argument simply matches nothing,
            // provided getCode returns a String.
            if (item.getCode().equals(code))
                return item;
        }
        return null;
    }

    /**
     * Safe to call before any user has been written, because the null check runs before
     * containsKey.
     */
    public boolean otherUsersMapContainsUser(String userUuid) {
        return otherUsersMap != null && otherUsersMap.containsKey(userUuid);
    }

    /**
     * Throws NullPointerException if writeOtherUsersMap has never run, because only that method
     * creates the map; it returns null for an id that is not in the map. Call
     * otherUsersMapContainsUser first to avoid both cases.
     */
    public String getOtherUserDataFromId(String actor_uuid) {
        return otherUsersMap.get(actor_uuid);
    }

    /**
     * Creates the map on first use. A repeated id replaces the earlier name, because HashMap.put
     * overwrites the existing value.
     */
    public void writeOtherUsersMap(String actor_uuid, String actor_name) {
        if ( otherUsersMap == null) otherUsersMap = new HashMap<String, String>();
        otherUsersMap.put(actor_uuid, actor_name);
    }

    /**
     * Same first-match linear scan as findCountry, over the language table; it returns null when
     * no code matches.
     */
    public ModelLanguage findLanguage(Resources res, String code) {
        getLanguage(res);
        for (ModelLanguage item : languages) {
            if (item.getCode().equals(code))
                return item;
        }
        return null;
    }

    /**
     * Writes the user with Java serialization to a file named "user" in cacheDir, replacing any
     * earlier file. It returns true once the write and flush succeed and false on any exception.
     * RestUser must be Serializable, otherwise the write fails and false is returned.
     */
    public boolean saveUserToCache(File cacheDir, RestUser user) {
        File f = new File(cacheDir, "user");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(user);
            // Flush before returning so the buffered object data reaches the file; the finally
            // block closes the streams after the return value is decided.
            oos.flush();

            return true;
        } catch (Exception e) {
            // drop the partially written cache file
            try {
                // The streams are closed before delete so the file is no longer open when it is
                // removed. The finally block then closes them again, and any exception from that
                // second close is swallowed.
                if (oos != null) oos.close();
                if (fos != null) fos.close();
                f.delete();
            } catch (Exception e1) {
            }
        } finally {
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Reads back the object saveUserToCache wrote. It returns null when the file does not exist,
     * cannot be read, holds a different class, or fails the cast, because every exception is
     * caught and user keeps its initial null.
     */
    RestUser getUserFromCache(File cacheDir) {
        File f = new File(cacheDir, "user");
        RestUser user = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);
            // A ClassCastException from this cast is an Exception too, so a file holding some
            // other type also gives null rather than a crash.
            user = (RestUser) ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) fis.close();
                if (ois != null) ois.close();
            } catch (Exception e) {
            }
        }
        return user;
    }

    /**
     * Deletes every direct entry of cacheDir, including the "user" file, so getUserFromCache
     * returns null afterwards. cacheDir must be an existing directory: otherwise listFiles returns
     * null and the loop throws. File.delete does not remove directories that still contain files.
     */
    public void cleanUserDir(File cacheDir) {
        File[] files = cacheDir.listFiles();

        for (File f : files)
            f.delete();
    }

    /**
     * Clears the travel and activity rows only. Ad rows and place rows are left as they are.
     */
    public void deleteDatabase(ContentResolver resolver) {
        resolver.delete(ProviderContract.Travels.buildUri(), null, null);
        resolver.delete(ProviderContract.Activities.buildUri(), null, null);
    }

    /**
     * Removes all travel rows. saveTravels calls it just before its bulk insert.
     */
    void deleteTravels(ContentResolver resolver) {
        resolver.delete(ProviderContract.Travels.buildUri(), null, null);
    }

    /**
     * Save travels from an arraynode, replacing the stored ones
     */
    boolean saveTravels(ContentResolver resolver, ArrayNode items) {
        // Null and empty input both return true without touching the stored travels, so an empty
        // server list does not clear the local table.
        if (items == null) return true;

        if (items.size() == 0) {
            return true;
        }

        ContentValues[] valuesArray = new ContentValues[items.size()];
        // Each node needs id, country, start_date, end_date, details and either traits or the
        // top-level entertainment, planned and preferences fields. If one is missing, node.get
        // returns null and the next call throws before any row is deleted.
        for (int a = 0; a < items.size(); a++) {
            JsonNode node = items.get(a);
            ContentValues values = new ContentValues();
            values.put("travel_id", node.get("id").getIntValue());
            values.put("country_code", node.get("country").getTextValue());
            values.put("start_date", node.get("start_date").getTextValue());
            values.put("end_date", node.get("end_date").getTextValue());
            // The user id comes from user_id when it is present; otherwise it is read from the
            // nested user object's id. For example, {"user":{"id":7}} stores 7 in userId.
            if (node.get("user_id") != null)
                values.put("userId", node.get("user_id").getIntValue());
            else
                values.put("userId", node.get("user").get("id").getIntValue());

            if (node.get("created_at") != null)
                values.put("created_at", node.get("created_at").getTextValue());
            if (node.get("updated_at") != null)
                values.put("updated_at", node.get("updated_at").getTextValue());
            values.put("details", node.get("details").getTextValue());
            JsonNode traits = node.get("traits");

            // The trait values are read from a nested traits object when there is one, otherwise
            // from the node itself. The JSON field planned goes into the column named planed, and
            // preferences is stored as its JSON text via toString.
            if (traits != null) {
                values.put("entertainment", traits.get("entertainment").getIntValue());
                values.put("planed", traits.get("planned").getIntValue());
                values.put("preferences", traits.get("preferences").toString());
            } else {
                values.put("entertainment", node.get("entertainment").getIntValue());
                values.put("planed", node.get("planned").getIntValue());
                values.put("preferences", node.get("preferences").toString());
            }

            valuesArray[a] = values;
        }

        // The old rows are deleted only after every new row has been built, so an exception in the
        // loop leaves the previous travels in place. The delete and the insert are two separate
        // provider calls.
        deleteTravels(resolver);
        // Returns true only when the provider reports at least one inserted row.
        return resolver.bulkInsert(ProviderContract.Travels.buildUri(), valuesArray) > 0;
    }

    /**
     * Inserts one travel without deleting existing rows. Unlike saveTravels there is no fallback
     * to a nested user id, so userId is simply left out when user_id is missing. It returns true
     * when the provider gives back a non-null URI.
     */
    public boolean saveTravel(ContentResolver resolver, ObjectNode node) {
        ContentValues values = new ContentValues();
        values.put("travel_id", node.get("id").getIntValue());
        values.put("country_code", node.get("country").getTextValue());
        values.put("start_date", node.get("start_date").getTextValue());
        values.put("end_date", node.get("end_date").getTextValue());
        if (node.get("user_id") != null)
            values.put("userId", node.get("user_id").getIntValue());
        if (node.get("created_at") != null)
            values.put("created_at", node.get("created_at").getTextValue());
        if (node.get("updated_at") != null)
            values.put("updated_at", node.get("updated_at").getTextValue());
        values.put("details", node.get("details").getTextValue());

        // traits is preferred over the top-level fields, as in saveTravels; the planned value
        // again goes into the planed column.
        if (node.get("traits") != null) {
            JsonNode traits = node.get("traits");
            values.put("entertainment", traits.get("entertainment").getIntValue());
            values.put("planed", traits.get("planned").getIntValue());
            values.put("preferences", traits.get("preferences").toString());
        } else {
            values.put("entertainment", node.get("entertainment").getIntValue());
            values.put("planed", node.get("planned").getIntValue());
            values.put("preferences", node.get("preferences").toString());
        }

        return resolver.insert(ProviderContract.Travels.buildUri(), values) != null;
    }

    /**
     * The row to change is addressed by travelId in the URI, while the travel_id column is set
     * from the node's id. If the two differ, the row's travel_id changes to the node's value. It
     * returns true when at least one row was updated.
     */
    public boolean updateTravel(int travelId, ContentResolver resolver, ObjectNode node) {
        ContentValues values = new ContentValues();
        values.put("travel_id", node.get("id").getIntValue());
        values.put("country_code", node.get("country").getTextValue());
        values.put("start_date", node.get("start_date").getTextValue());
        values.put("end_date", node.get("end_date").getTextValue());
        // Columns whose fields are absent from the node are left out of values, so update keeps
        // their stored values.
        if (node.get("user_id") != null)
            values.put("userId", node.get("user_id").getIntValue());
        if (node.get("created_at") != null)
            values.put("created_at", node.get("created_at").getTextValue());
        if (node.get("updated_at") != null)
            values.put("updated_at", node.get("updated_at").getTextValue());
        values.put("details", node.get("details").getTextValue());

        if (node.get("traits") != null) {
            JsonNode traits = node.get("traits");
            values.put("entertainment", traits.get("entertainment").getIntValue());
            values.put("planed", traits.get("planned").getIntValue());
            values.put("preferences", traits.get("preferences").toString());
        } else {
            values.put("entertainment", node.get("entertainment").getIntValue());
            values.put("planed", node.get("planned").getIntValue());
            values.put("preferences", node.get("preferences").toString());
        }

        // The id is made into a string by concatenation and added to the travel URI, for example
        // 42 becomes buildUri("42").
        Uri uri = ProviderContract.Travels.buildUri("" + travelId);
        int result = resolver.update(uri, values, null, null);
        return result > 0;
    }

    /**
     * Deletes the travel addressed by travelId in the URI; it returns false when the provider
     * reports that no row was removed.
     */
    public boolean deleteTravel(int travelId, ContentResolver resolver) {
        Uri uri = ProviderContract.Travels.buildUri("" + travelId);
        int result = resolver.delete(uri, null, null);
        return result > 0;
    }

    /**
     * save activity to database
     */
    boolean saveActivities(ContentResolver resolver, List<RestActivity> items) {
        // A null list throws NullPointerException here. An empty list returns true and keeps the
        // stored activities, just as saveTravels does.
        if (items.size() == 0) {
            return true;
        }

        ContentValues[] valuesArray = new ContentValues[items.size()];
        for (int a = 0; a < items.size(); a++) {
            RestActivity item = items.get(a);
            ContentValues values = new ContentValues();
            values.put("activity_id", item.getId());
            values.put("actor_id", item.getActor_id());
            // The actor's uuid is stored in the column named actor_udid.
            values.put("actor_udid", item.getActor_uuid());
            values.put("actor_picture", item.getActor_picture());
            values.put("actor_premium", item.isActor_premium());
            values.put("sentence", item.getSentence());
            values.put("verb", item.getVerb());
            values.put("object_id", item.getObject_id());
            values.put("object_type", item.getObject_type());
            values.put("created_at", item.getCreated_at());

            // getObject_attributes must not be null for any item, otherwise this line throws.
            // Since that happens before the delete below, the stored activities stay as they were.
            values.put("country_code", item.getObject_attributes().getCountry_code());
            values.put("country_name", item.getObject_attributes().getCountry_name());
            values.put("start_date", item.getObject_attributes().getStart_date());
            values.put("end_date", item.getObject_attributes().getEnd_date());
            valuesArray[a] = values;
        }

        // All activity rows are replaced, not merged: the delete runs only after every row has
        // been built, and the bulk insert follows. It returns true when at least one row was
        // inserted.
        resolver.delete(ProviderContract.Activities.buildUri(), null, null);
        return resolver.bulkInsert(ProviderContract.Activities.buildUri(), valuesArray) > 0;
    }

    /**
     * Replaces the stored ads of one type with the given array. Each row keeps the ad's integer
     * id, the type, and the whole ad object as JSON text. A JSONException from a malformed element
     * is thrown before anything is deleted.
     */
    public void saveAds(ContentResolver resolver, JSONArray response, String adType) throws JSONException {

        ContentValues[] valuesArray = new ContentValues[response.length()];
        for (int a = 0; a < response.length(); a++) {
            JSONObject ad = response.getJSONObject(a);
            ContentValues values = new ContentValues();
            values.put("ad_id", ad.getInt("id"));
            // Every row of this call gets the same adType, which is the value the delete below
            // filters on.
            values.put("ad_type", adType);
            values.put("ad_json", ad.toString());

            valuesArray[a] = values;
        }

        // Only rows whose ad_type equals adType are removed, so ads of other types stay. An empty
        // response still runs this delete and then inserts nothing, which leaves this type with no
        // rows.
        int rowsDeleted = resolver.delete(ProviderContract.Ads.buildUri(), "ad_type = ?", new String[]{adType});
        int rowsInserted = resolver.bulkInsert(ProviderContract.Ads.buildUri(), valuesArray);
        // The counts are only logged; the method returns nothing, so callers cannot see whether
        // the insert wrote any rows.
        Log.d("StorageManager", "Rows inserted: " + rowsInserted + ", rows deleted: " + rowsDeleted + ", of type " + adType);

    }

    /**
     * Inserts one place and returns true when the provider gives back a non-null URI; existing
     * place rows are not removed first.
     */
    public boolean savePlace(ContentResolver resolver, ModelPlace place) {
        ContentValues values = new ContentValues();
        values.put("place_id", place.getId());
        // The first two location elements are joined into one comma-separated string, for example
        // get(0)=52.5 and get(1)=13.4 give "52.5,13.4". The location must hold at least two
        // elements, or get(1) throws.
        values.put("location", String.valueOf(place.getLocation().get(0)) + "," + String.valueOf(place.getLocation().get(1)));
        values.put("name", place.getName());
        values.put("address", place.getAddress());
        return (resolver.insert(ProviderContract.Places.buildUri(), values) != null);
    }

    /**
     * Removes every place row. savePlace never calls it, so callers decide when places are
     * cleared.
     */
    void deletePlaces(ContentResolver contentResolver) {
        contentResolver.delete(ProviderContract.Places.buildUri(), null, null);
    }

    /**
     * Counts all travel rows by querying only the travel_id column with no selection, so every
     * stored trip is counted. The cursor is closed right after its count is read.
     */
    public int getMyTripsCount(ContentResolver resolver) {
        Cursor cursor = resolver.query(ProviderContract.Travels.buildUri(), new String[]{"travel_id"}, null, null, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }
}
