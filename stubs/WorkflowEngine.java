// Stand-in for AEM's workflow engine, which is not served here: runs the Convert JSON to XML
// step once on a JSON file in an in-memory JCR and prints the workflow metadata's xmlData.
// Arguments: the JSON file's path, then the step argument if any.
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.metadata.MetaDataMap;
import com.adobe.granite.workflow.metadata.SimpleMetaDataMap;
import com.solvitra.jsontoxml.core.ConvertJsonPayloadToXML;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.sling.testing.mock.jcr.MockJcr;

public class WorkflowEngine {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        // The file lands as a form submission does: <payload>/<file name>/jcr:content.
        Session session = MockJcr.newSession();
        Node content = session.getRootNode().addNode("payload").addNode(file.getFileName().toString())
                .addNode("jcr:content");
        content.setProperty("jcr:data", session.getValueFactory().createBinary(Files.newInputStream(file)));

        WorkItem workItem = mock(WorkItem.class, RETURNS_DEEP_STUBS);
        MetaDataMap workflowMetaData = new SimpleMetaDataMap();
        when(workItem.getWorkflowData().getPayload()).thenReturn("/payload");
        when(workItem.getWorkflow().getWorkflowData().getMetaDataMap()).thenReturn(workflowMetaData);
        WorkflowSession workflowSession = mock(WorkflowSession.class);
        when(workflowSession.adaptTo(Session.class)).thenReturn(session);
        MetaDataMap stepArgs = new SimpleMetaDataMap();
        if (args.length > 1) {
            stepArgs.put("PROCESS_ARGS", args[1]);
        }
        new ConvertJsonPayloadToXML().execute(workItem, workflowSession, stepArgs);
        System.out.println(workflowMetaData.get("xmlData"));
    }
}
