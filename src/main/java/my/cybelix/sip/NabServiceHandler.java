/*
 * Scans an XML notification for nab-service elements whose action is notification-indicate and,
 * for each one with an ni-data node carrying an init-client attribute, asks the NAB manager to
 * force a sync. Notifications whose initiator contains this device's id are skipped. Several
 * matching elements in one document can trigger several syncs.
 */
package my.cybelix.sip;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NabServiceHandler implements XmlNotificationHandler {

    private NabServiceHandler() {
    }

    /**
     * The byte argument is ignored; it gives callers such as VndOmaPushHandler a constructor to
     * use while the no-argument one stays private.
     */
    NabServiceHandler(byte unused) {
        this();
    }

    @Override
    public final void handleXml(Document document) {
        NodeList services = document.getElementsByTagName("nab-service");
        for(int i = 0; i < services.getLength(); ++i) {
            Node service = services.item(i);
            if("notification-indicate".equals(XmlUtils.getNodeText(service.getAttributes().getNamedItem("action")))) {
                Log.v("NabServiceHandler found notification from nab server...");
                Node data = XmlUtils.findNode(service, "ni-data");
                if(data != null) {
                    Node initClient = data.getAttributes().getNamedItem("init-client");
                    if(initClient != null) {
                        try {
                            String initiator = XmlUtils.getNodeText(initClient);
                            String deviceId = DeviceInfo.getDeviceId(VippieApplication.getAppContext());
                            Log.v(String.format("NabServiceHandler notification from nab server inited by:%s thisDeviceId:%s", new Object[]{initiator, deviceId}));
                            // Notifications started by this device are ignored.
                            if(initiator.contains(deviceId)) {
                                // Moves on to the next nab-service element, skipping the forceSync
                                // below.
                                continue;
                            }
                        }
                        catch(Exception e) {
                            // When reading the initiator or the device id throws, the error is
                            // logged and the sync below still runs.
                            Log.e("NabServiceHandler error handling notification from nab server", e);
                        }

                        VippieApplication.getNabManager().forceSync();
                    }
                }
            }
        }
    }
}
