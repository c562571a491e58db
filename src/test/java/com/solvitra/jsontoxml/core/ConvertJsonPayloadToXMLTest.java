/*
 * Checks the Convert JSON to XML workflow step against an in-memory JCR. Each test writes a JSON
 * file under the payload node and runs the step through a mocked work item and session. It then
 * inspects the xmlData entry the step leaves in the workflow metadata.
 */
package com.solvitra.jsontoxml.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.metadata.MetaDataMap;
import com.adobe.granite.workflow.metadata.SimpleMetaDataMap;

import java.io.ByteArrayInputStream;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.sling.testing.mock.jcr.MockJcr;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConvertJsonPayloadToXMLTest {
    /**
     * JUnit creates a fresh instance per test, so each test gets its own repository and metadata
     * maps.
     */
    private final Session session = MockJcr.newSession();
    private final MetaDataMap workflowMetaData = new SimpleMetaDataMap();
    private final MetaDataMap args = new SimpleMetaDataMap();
    private Logger log;

    // Stores data.json under the payload /form and runs the step as AEM calls it.
    private void execute(String json) throws Exception {
        Node content = session.getRootNode().addNode("form").addNode("data.json").addNode("jcr:content");
        content.setProperty("jcr:data",
                session.getValueFactory().createBinary(new ByteArrayInputStream(json.getBytes(UTF_8))));
        WorkItem workItem = mock(WorkItem.class, RETURNS_DEEP_STUBS);
        // Deep stubs let the chained getters be stubbed directly. The payload is the parent
        // folder, and the step argument names the file within it.
        when(workItem.getWorkflowData().getPayload()).thenReturn("/form");
        when(workItem.getWorkflow().getWorkflowData().getMetaDataMap()).thenReturn(workflowMetaData);
        WorkflowSession workflowSession = mock(WorkflowSession.class);
        when(workflowSession.adaptTo(Session.class)).thenReturn(session);
        // The static mock lives only inside this block, so the logger is fetched here. Deep stubs
        // return the same mock for the same class argument, letting verify see the step's calls.
        try (var loggers = mockStatic(LoggerFactory.class, RETURNS_DEEP_STUBS)) {
            new ConvertJsonPayloadToXML().execute(workItem, workflowSession, args);
            log = LoggerFactory.getLogger(ConvertJsonPayloadToXML.class);
        }
    }

    @Test
    void convertsTheNamedFileToXml() throws Exception {
        args.put("PROCESS_ARGS", "data.json");
        // Newlines and indentation in the input must not reach the output, and the number 7
        // becomes the text 7.
        execute("{\"order\": {\n  \"id\": 7,\n  \"customer\": {\"name\": \"Ann\"}\n}}");
        assertEquals("<order><id>7</id><customer><name>Ann</name></customer></order>",
                workflowMetaData.get("xmlData"));
    }

    @Test
    void missingFileLeavesNoXml() throws Exception {
        // Only data.json exists under /form, so this name points at nothing.
        args.put("PROCESS_ARGS", "other.json");
        execute("{\"id\": 7}");
        assertFalse(workflowMetaData.containsKey("xmlData"));
        verify(log).error(any());
    }
}
