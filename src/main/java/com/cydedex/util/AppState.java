/*
 * Keeps the app's shared runtime state in static fields: the current IPU and user records, flags,
 * storage paths built from the external storage root, and key/value caches. Callers reach the
 * current IPU and user through getCurrentIpu and getCurrentUser, which hand back the same shared
 * objects whatever tag is passed. setCurrentIpu copies an IPU's values into the existing current
 * record. updateUserAndIpuList spreads downloaded ISC3 devices over the user's IPUs and the
 * current IPU, leaving unmatched ones on the user. A single eager instance exists only to expose
 * the cipher key from the shared DeviceSettings.
 */
package com.cydedex.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cydedex.core.cloud.CloudSession;
import com.cydedex.user.IpuInfo;
import com.cydedex.user.Isc3Device;
import com.cydedex.user.UserInfo2;
import com.cydedex.ui.devset.DeviceSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 运行状态记录类
 */
public class AppState {

    // 用户当前ipu
    private static IpuInfo currentIpu = new IpuInfo();
    /**
     * Only assigned here, so every getCurrentUser call returns this object; updateUserAndIpuList,
     * cacheIpu and clearCurrentIpu change its lists in place.
     */
    private static UserInfo2 currentUser = new UserInfo2();
    /************************************************************************
     * -------------------
     * 本机设备信息
     *************************************************************************/
    public final static String deviceModels[] = {"Nexus 6", "XT1095", "SM-G920I","Nexus 6P","Nexus 5"};

    /**
     *
     * 国家名字,长途码,简写,是否显示,区域
     *
     *
     */
    public static final String[] countryCodes={
            "United States,+1,US,true,US",
            "Canada,+1,CA,true,US",
            "China,+86,CN,true,US",
            "France,+33,FR,true,Eur",
            "Italy,+39,IT,true,Eur",
            "Germany,+49,DE,true,Eur",
            "Spain,+34,ES,true,Eur",
            "United Kingdom,+44,GB,true,Eur",
            "Australia,+61,AU,true,Eur",
            "New Zealand,+64,NZ,true,Eur",
            "Austria,+43,AT,true,Eur",
            "Belgium,+32,BE,true,Eur",
            "Bulgaria,+359,BG,true,Eur",
            "Croatia,+385,HR,true,Eur",
            "Cyprus,+357,CY,true,Eur",
            "Czech,+420,CZ,true,Eur",
            "Denmark,+45,DK,true,Eur",
            "Estonia,+372,EE,true,Eur",
            "Finland,+358,FI,true,Eur",
            "Greece,+30,GR,true,Eur",
            "Hungary,+36,HU,true,Eur",
            "Iceland,+354,IS,true,Eur",
            "Ireland,+353,IE,true,Eur",
            "Latvia,+371,LV,true,Eur",
            "Liechtenstein,+423,LI,true,Eur",
            "Lithuania,+370,LT,true,Eur",
            "Luxembourg,+352,LU,true,Eur",
            "Malta,+356,MT,true,Eur",
            "Netherlands,+31,NL,true,Eur",
            "Norway,+47,NO,true,Eur",
            "Poland,+48,PL,true,Eur",
            "Portugal,+351,PT,true,Eur",
            "Romania,+40,RO,true,Eur",
            "Slovakia,+421,SK,true,Eur",
            "Slovenia,+386,SI,true,Eur",
            "Sweden,+46,SE,true,Eur",
            "Switzerland,+41,CH,true,Eur",
            "Turkey,+90,TR,true,Eur",
            "Puerto Rico,+1,PR,true,Eur",
            "South Africa,+27,ZA,true,Eur",
            "United Arab Emirates,+971,AE,true,Eur",
            "Saudi Arabia,+966,SAU,true,Eur",
            "Iran,+98,IR,true,Eur",
            "Qatar,+974,QA,true,Eur",
            "Bahrain,+973,BH,true,Eur",
            "Oman,+968,OM,true,Eur",
            "Kuwait,+965,KW,true,Eur",
            "Lebanon,+961,LBN,true,Eur",
            "Jordan,+962,JOR,true,Eur",
            "Japan,+81,JPN,true,Eur",
            "Mongolia,+976,MNG,true,Eur"
    };

    /**
     * Each entry holds three comma-separated fields in one shape, so code that splits on "," gets
     * three parts per entry.
     */
    public final static String firmwareVersions[] = {"1.3.3.1,169.254.1.168,true","1.0.8.94,0.0.0.0,true","1.0.9.18,0.0.0.0,true","1.5.2.2,0.0.0.0,true","1.7.3.2,0.0.0.0,true"};
    // 运行环境
    public static String environment = "debug";
    // 用于测试,显示测试模块
    public static boolean isDebugMode = false;
    // 网络配置
    public static CloudSession currentConfig = null;
    // 是否自动更新网络配置
    public static boolean isAutoUpdateEnabled = true;
    // 倒计时器索引
    public static int lastSelectedIndex = -1;
    // 网络是否可用
    public static boolean isNetworkAvailable = true;
    // 是否正在播放视频
    public static boolean isPlaying = false;
    // 是否正在更新
    public static boolean isUpdating = false;
    // 当前播放视频位置(sec)
    public static int currentPosition = -1;
    // 登陆重试次数
    public static int retryCount = 0;


    /************************************************************************
     * -------------------
     * 本地存储位置
     *************************************************************************/
    // SdCard根目录
    public static String sdcardRoot = Environment.getExternalStorageDirectory().getPath() + "/iSmartAlarm";
    // 固件在线升级，下载的升级包存储目录
    public static String firmwareTempDir = sdcardRoot + "/Firmware/temp";
    // 固件在线升级，存放升级文件目录
    public static String firmwareDir = sdcardRoot + "/Firmware";
    // 固件日志目录
    public static String firmwareLogDir = firmwareDir + "/Log";
    // 运行日志的存放目录
    public static String logDir = sdcardRoot + "/Log";
    //下载图片目录
    public static String imageDir =  sdcardRoot+"/Image/";
    //logo 图片存放目录
    public static String logoImageDir =  sdcardRoot+"/Image/Logo/";
    //视频文件存放目录
    public static String videoDir = sdcardRoot+"/Video/";
    //readme文件存放目录
    public static String readMeDir = sdcardRoot+"/ReadMine/";

    /**
     * These paths are computed once, when the class initialises, so assigning sdcardRoot later
     * does not move any of them.
     */
    public static String adDir =  sdcardRoot+"/Ad/";
    // 最后一次拍下的图片的路径
    public static String lastImageDir = sdcardRoot + "/LastImage/";
    // 图片文件的路径
    public static String defaultImagePath = sdcardRoot + "/Image/imagefile";
    //服务条款存放路径
    public static String termsDir = sdcardRoot + "/termCondition/";
    //延时摄影保存位置
    public static String timelapseDir = sdcardRoot+"/timelapse/";

    /************************************************************************
     * -------------------
     * SETTINGS
     *************************************************************************/
    //记录最常使用的包名
    public static String lastPackageName = "";
    // 是否启动本地缓存功能
    public static boolean isCacheEnabled = true;
    public static String currentAccountName = "";
    /**
     * Declared with a wildcard type, so elements can only be read as Object and nothing but null
     * can be added through this reference.
     */
    public static List<?> pendingList = new ArrayList<>();

    /************************************************************************
     * -------------------
     * 登录
     *************************************************************************/
    // 是否正在和服务器同步
    public static boolean isSyncing = false;
    /**
     * Each of these starts as a zero-length array, so a loop over it before it is assigned runs
     * zero times rather than failing on null.
     */
    public static int[] cameraIds = new int[0];
    public static int[] iscIds = new int[0];
    public static int[] alarmIds = new int[0];
    public static int[] tempIds = new int[0];
    /**
     * Built as a LinkedHashMap, so iteration follows insertion order even though the field is
     * typed as HashMap.
     */
    public static HashMap<String,String> userSettings = new LinkedHashMap<String,String>();
    public static String lastAccount = "";

    /************************************************************************
     * -------------------
     * 网络
     *************************************************************************/
    // 当前是否连接云端
    public static boolean isConnected = false;
    //Firmware Version
    public static boolean isCheckingUpdate = false;
    public static boolean isSoundEnabled = true;
    public static boolean isVibrateEnabled = true;
    public static boolean isPushEnabled = true;
    public static boolean isLoggedIn = false;
    public static boolean isLoggingOut = false;
    public static boolean isRefreshing = false;
    // 默认长途码
    public static String defaultCountryCode = "+1";
    public static boolean isCameraListChanged = false;
    public static boolean isIsc3ListChanged = false;
    public static boolean isIpuListChanged = false;
    public static boolean isUserChanged = false;
    /************************************************************************
     * -------------------
     * 缓存
     *************************************************************************/
    public static HashMap<String,String> deviceCache = new LinkedHashMap<String,String>();
    /**
     * Like deviceCache this keeps insertion order; the caches below are plain HashMaps and give no
     * order guarantee.
     */
    public static HashMap<String,String> cameraCache = new LinkedHashMap<String,String>();
    public static HashMap<String,String> ipuCache = new HashMap<String,String>();
    public static HashMap<String,String> userCache = new HashMap<String,String>();
    public static HashMap<String,String> settingsCache = new HashMap<String,String>();
    public static HashMap<String,String> alarmCache = new HashMap<String,String>();

    /**
     * An unbounded LinkedBlockingQueue: add never blocks, the queue may be used across threads,
     * and null elements are rejected.
     */
    public static Queue<Isc3Device> isc3Queue = new LinkedBlockingQueue<Isc3Device>();

    // 最后错误原因
    public static String lastError = "";

    /**
     * The one DeviceSettings object returned by getDeviceSettings and read by getCipherKey.
     */
    private static DeviceSettings deviceSettings = new DeviceSettings();

    /**
     * Easy calling of toast to show a quick message to the user.
     *
     * @param context Current context.
     * @param message Message to display.
     */
    public static void showToast(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测ipu的isc3列表中是否存在该isc3
     */
    public static boolean containsIsc3(IpuInfo tempipu,String id){
        // Scans the IPU's ISC3 list and stops at the first matching ID; an empty list gives false,
        // a null id gives false, and a device whose own ID is null throws.
        boolean flag = false;
        for(Isc3Device dev:tempipu.getiSC3List()){
            if(dev.getIsc3Id().equals(id)){
                flag = true;
                break;
            }
        }
        return flag;
    }

    public static boolean isBound=false;
    /**
     * 重置currentIpu
     */
    public static void resetCurrentIpu(){
        // Replaces the object, so references taken earlier from getCurrentIpu keep the old values;
        // the user's IPU list is left alone, unlike clearCurrentIpu.
        currentIpu =new IpuInfo();
    }
    //判断字符串是否非空
    public static boolean isNotEmpty(String text) {
        // Only null and "" count as empty; " " returns true because nothing is trimmed.
        return text != null && (!"".equals(text));
    }
    //是否是第一次运行
    public static boolean isFirstRun=true;
    //下载图片
    public static boolean isWifiOnly=true;
    /**
     * 设置当前ipu
     */
    public static synchronized void setCurrentIpu(String tag, IpuInfo ipuInfo) {
        // A null tag or ipuInfo throws here, before any field changes.
        Log.i("C ","setCurrentIPU in "+tag.toString()+" , "+ipuInfo.getIpuID()+",homeid="+ipuInfo.getHomeID());

        // Fields are written into the existing currentIpu instead of replacing it, so references
        // already handed out see the new values.
        currentIpu.setAddress(tag,ipuInfo.getAddress());
        currentIpu.setEnr(tag,ipuInfo.getEnr());
        currentIpu.setFirmwareVersion(tag,ipuInfo.getFirmwareVersion());
        currentIpu.setHardwareVersion(tag, ipuInfo.getHardwareVersion());
        currentIpu.setHasEnr(tag,ipuInfo.isHasEnr());
        currentIpu.setIp(tag,ipuInfo.getIp());
        currentIpu.setIpuname(tag,ipuInfo.getIpuname());
        currentIpu.setIpuID(tag,ipuInfo.getIpuID());
        // When the IDs match, an empty incoming home ID leaves the stored one in place; otherwise
        // the incoming home ID is copied.
        if (currentIpu.getIpuID().equals(ipuInfo.getIpuID())) {
            if (ipuInfo.getHomeID().equals("")) {
                Log.d("C ", "setCurrentIPU ipuhomeid is null");
            } else {
                Log.d("C ","setCurrentIPU ipuhomeid is not null");
                currentIpu.setHomeID(tag,ipuInfo.getHomeID());
            }
        }else{
            Log.d("C ","setCurrentIPU ipu not curipu");
            currentIpu.setHomeID(tag,ipuInfo.getHomeID());
        }
        currentIpu.setCameraList(ipuInfo.getCameraList());
        currentIpu.setiSC3List(ipuInfo.getiSC3List());
        Log.d("C ","setCurrentIPU homeid="+ipuInfo.getHomeID()+",ipuid="+ipuInfo.getIpuID());
        currentIpu.setLatitude(tag,ipuInfo.getLatitude());
        currentIpu.setLongitude(tag,ipuInfo.getLongitude());
        currentIpu.setLocking(tag,ipuInfo.getLocking());
        currentIpu.setPanicStatus(tag,ipuInfo.getPanicStatus());
        currentIpu.setPhone(tag,ipuInfo.getPhone());
        currentIpu.setProductModel(tag,ipuInfo.getProductModel());
        currentIpu.setProductNum(tag,ipuInfo.getProductNum());
        currentIpu.setRight(tag,ipuInfo.getRight());
        currentIpu.setSpectrum(tag,ipuInfo.getSpectrum());
        currentIpu.setSsid(tag,ipuInfo.getSsid());
        currentIpu.setTimezone(tag,ipuInfo.getTimezone());
        currentIpu.setTimezoneDisplayName(tag,ipuInfo.getTimezoneDisplayName());
        currentIpu.setUnReadMessageNum(tag,ipuInfo.getUnReadMessageNum());
        currentIpu.setUpdateRate(tag,ipuInfo.getUpdateRate());
        currentIpu.setUpdateStatus(tag,ipuInfo.getUpdateStatus());
        currentIpu.setWorkbegin(tag,ipuInfo.getWorkbegin());
        currentIpu.setWorkend(tag, ipuInfo.getWorkend());
        Log.i("C ", "setcurripu id=" + currentIpu.getIpuID() + ",name=" + currentIpu.getIpuname());
    }

    /**
     * Builds a new IpuInfo from old's values; unlike setCurrentIpu, the home ID is copied even
     * when it is empty.
     */
    public static IpuInfo copyIpu(String tag, IpuInfo old) {
        Log.i("C ","setCurrentIPU in "+tag.toString()+" , "+old.getIpuID());
        IpuInfo newIpu = new IpuInfo();
        newIpu.setAddress(tag,old.getAddress());
        newIpu.setEnr(tag, old.getEnr());
        newIpu.setFirmwareVersion(tag,old.getFirmwareVersion());
        newIpu.setHardwareVersion(tag,old.getHardwareVersion());
        newIpu.setHasEnr(tag,old.isHasEnr());
        newIpu.setIp(tag,old.getIp());
        newIpu.setIpuID(tag,old.getIpuID());
        newIpu.setIpuname(tag,old.getIpuname());
        newIpu.setLatitude(tag,old.getLatitude());
        newIpu.setLongitude(tag,old.getLongitude());
        newIpu.setLocking(tag,old.getLocking());
        newIpu.setPanicStatus(tag,old.getPanicStatus());
        newIpu.setPhone(tag,old.getPhone());
        newIpu.setProductModel(tag,old.getProductModel());
        newIpu.setProductNum(tag,old.getProductNum());
        newIpu.setRight(tag,old.getRight());
        newIpu.setSpectrum(tag,old.getSpectrum());
        newIpu.setSsid(tag,old.getSsid());
        newIpu.setTimezone(tag,old.getTimezone());
        newIpu.setTimezoneDisplayName(tag,old.getTimezoneDisplayName());
        newIpu.setUnReadMessageNum(tag,old.getUnReadMessageNum());
        newIpu.setUpdateRate(tag,old.getUpdateRate());
        newIpu.setUpdateStatus(tag,old.getUpdateStatus());
        newIpu.setWorkbegin(tag,old.getWorkbegin());
        newIpu.setWorkend(tag,old.getWorkend());
        newIpu.setCameraList(old.getCameraList());
        newIpu.setiSC3List(old.getiSC3List());
        newIpu.setHomeID("C ",old.getHomeID());

        return newIpu;
    }
    //按isc3的linkId把isc3分配到对应的ipu,找不到ipu的isc3放入当前用户的isc3列表
    public static void updateUserAndIpuList(Queue<Isc3Device> isc3List, Queue<IpuInfo> iPUList) {

        // Null or empty input returns at once, leaving the current IPU's and user's ISC3 lists
        // untouched.
        if(null == isc3List || isc3List.size() <= 0){
            return ;
        }
        // Both lists are emptied before the devices are handed out again, so a repeated call does
        // not duplicate entries.
        if(getCurrentIpu("C ").getiSC3List().size()>0){
            getCurrentIpu("C ").getiSC3List().removeAll(getCurrentIpu("C ").getiSC3List());
        }
        if(getCurrentUser("C ").getIsc3s().size()>0){
            getCurrentUser("C ").getIsc3s().removeAll(getCurrentUser("C ").getIsc3s());
        }

        // Gathers the ISC3s linked to the current IPU; it becomes that IPU's list at the end and
        // stays empty when there is no IPU list.
        Queue<Isc3Device> queue = new LinkedBlockingQueue<Isc3Device>();
        if(null != iPUList && iPUList.size() > 0){
            Queue<IpuInfo> queueNew = new LinkedBlockingQueue<IpuInfo>();
            // After the inner loop this is true exactly when no IPU matched: every miss sets it,
            // and a match clears it and breaks out.
            boolean isIpuIdNull = false;
            for (Isc3Device isc3Device : isc3List) {
                Log.i("C sharIsc3","isc3 linkid="+isc3Device.getLinkId()+",isc3id="+isc3Device.getIsc3Id());
            // A device with an empty link ID goes straight to the user; a null link ID throws.
            if (isc3Device.getLinkId().equals("")) {
            	Log.i("C login", "isc3.getIpuID()=" + isc3Device.getLinkId());
            	isIpuIdNull = true;
                getCurrentUser("C ").getIsc3s().add(isc3Device);
                continue;
            }
                Log.i("C login","isc3.getIpuID()="+isc3Device.getLinkId());
                for (IpuInfo ipu : iPUList) {
                    Log.i("C login","isc3.getIpuID()="+isc3Device.getLinkId());
                    Log.i("C login","ipu.getIpuID()="+ipu.getIpuID());
                    if (ipu.getIpuID().equals(isc3Device.getLinkId())) {
                        // A device already in the IPU is not re-added. An IPU gaining two new
                        // devices is queued twice; the rebuild below breaks on the first match, so
                        // it still appears once.
                        boolean contains = containsIsc3(ipu, isc3Device.getIsc3Id());
                        if (!contains) {
                            ipu.getiSC3List().add(isc3Device);
                            queueNew.add(ipu);
                        }
                        // Checked even when the device was already present, so the current IPU's
                        // rebuilt list holds every device linked to it.
                        if(ipu.getIpuID().equals(getCurrentIpu("C ").getIpuID())){
                            queue.add(isc3Device);
                        }
                        isIpuIdNull = false;
                        break;
                    }else{
                        isIpuIdNull = true;
                        continue;
                    }
                }
                //isc3 找不到其云端返回的ipuid ipu
                if(isIpuIdNull){
                    getCurrentUser("C ").getIsc3s().add(isc3Device);
                }
            }
            for(IpuInfo ipuInfo:queueNew){
                Log.d("C ","show ipuid = "+ipuInfo.getIpuID());
            }

            // 遍历所有ipu,找出ipuId与newQueue一致的替换之
            Queue<IpuInfo> queueTemp = new LinkedBlockingQueue<IpuInfo>();
            // Rebuilds the user's IPU list in iPUList's order, one entry per IPU; a matching
            // queueNew entry is used in place of the original.
            for (IpuInfo ipu : iPUList) {
                Log.i("C ", "ipu.getIpuID()=" + ipu.getIpuID());
                if(queueNew.size() > 0){
                    boolean isNewTemp = false;
                    for(IpuInfo newIpu:queueNew){
                        Log.i("C ", "newipu.getIpuID()=" + newIpu.getIpuID());
                        if(ipu.getIpuID().equals(newIpu.getIpuID())){//ipuId一致的,就把new的替换到旧集合中
                            queueTemp.add(newIpu);
                            isNewTemp = true;
                            break;
                        }
                    }
                    Log.i("C ", "isNewIpu="+isNewTemp);
                    if(!isNewTemp){
                        queueTemp.add(ipu);
                    }
                }else{//没有新的添加到List里面
                    queueTemp.add(ipu);
                }
            }
            getCurrentUser("C ").setIpuList("C ",queueTemp);
        }else{
            // With no IPUs, every device goes to the user as given, including devices that carry a
            // link ID.
            getCurrentUser("C ").setIsc3s("C ",isc3List);
        }
        // With no IPUs, queue is still empty, so the current IPU ends up with an empty ISC3 list.
        getCurrentIpu("C ").setiSC3List(queue);
        Log.i("C sharIsc3", "C.getCurrentUser(TAG).getIsc3s().size()=" + getCurrentUser("C ").getIsc3s().size());
        Log.i("C sharIsc3", "C.getCurrentIPU(TAG).getiSC3List().size()=" + getCurrentIpu("C ").getiSC3List().size());
    }
    /**
     * 获取当前ipu
     */
    public static IpuInfo getCurrentIpu(String tag) {

        // The tag is ignored; all callers share this one object.
        return currentIpu;
    }
    public static UserInfo2 getCurrentUser(String tag) {

        Log.i("C ","getCurrentUser out :"+tag);
        return currentUser;
    }

    /**
     * 清除当前ipu
     */
    public static void clearCurrentIpu() {
        // Unlike resetCurrentIpu, this also empties the user's IPU list.
        currentIpu = new IpuInfo();
        getCurrentUser("C ").getIpuList().clear();
    }

    public static long currentTimeSeconds() {
        // Integer division truncates: 1,699,999,999,999 ms gives 1,699,999,999 s.
        return System.currentTimeMillis()/1000;
    }

    //1--7,代表周一到周日的顺序
    public static int[] weekDays = new int[]{1,2,3,4,5,6,7};
    public static DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }
    public static String dataVersion = "E_20150315";

    /**
     * Returns false in every case.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    /** True while a hub search is under way. */
    public static boolean isSearching = false;
    /** The summary of changes waiting to reach the hub, "" when none. */
    public static String pendingSummary = "";

    /** The signed-in account's user ID. */
    public static String getUserId() {
        // Delegates to AccountApi on each call; nothing is cached here.
        return com.cydedex.api.AccountApi.getUserId();
    }

    /** The kind of client the hub is told the app is (Android). */
    public static int getClientType() {
        return 2;
    }

    /** Keeps ipuInfo among the user's hubs (the one with its ID replaced). */
    public static void cacheIpu(String tag, IpuInfo ipuInfo) {
        // Only the first record with the same ID is removed, and the loop breaks at once so it
        // does not keep iterating the changed list. The new record goes at the end: [A, B, C] with
        // a new B becomes [A, C, B].
        for (IpuInfo ipu : getCurrentUser(tag).getIpuList()) {
            if (ipu.getIpuID().equals(ipuInfo.getIpuID())) {
                getCurrentUser(tag).getIpuList().remove(ipu);
                break;
            }
        }
        getCurrentUser(tag).getIpuList().add(ipuInfo);
    }

    /**
     * Created eagerly; getCipherKey is the only instance method, and everything else is static.
     */
    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    /** The key keypad PINs are ciphered with (PasswordCipher), as the hub's settings gave it. */
    public String getCipherKey() {
        // Reads secretKey from the shared settings at call time, so it returns whatever that
        // object holds when called.
        return deviceSettings.secretKey;
    }
}
