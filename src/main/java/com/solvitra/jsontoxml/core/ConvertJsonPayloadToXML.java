/*
 * Workflow step that reads a JSON file stored beneath the workflow payload in the repository,
 * converts it to XML and saves the XML text in the workflow's metadata as "xmlData" for later
 * steps. The process argument gives the child node holding the file.
 */
package com.solvitra.jsontoxml.core;

import com.adobe.granite.workflow.WorkflowException;
import com.adobe.granite.workflow.WorkflowSession;
import com.adobe.granite.workflow.exec.WorkItem;
import com.adobe.granite.workflow.exec.WorkflowProcess;
import com.adobe.granite.workflow.metadata.MetaDataMap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.jcr.Node;
import javax.jcr.Session;

import org.json.JSONObject;
import org.json.XML;
import org.osgi.framework.Constants;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The process.label value is the name the step is listed under when it is picked in a workflow
 * model.
 */
@Component(property = { Constants.SERVICE_DESCRIPTION + "=Convert JSON to XML",
        Constants.SERVICE_VENDOR + "=Adobe Systems", "process.label=Convert JSON to XML", })
public class ConvertJsonPayloadToXML implements WorkflowProcess {
    private final Logger log = LoggerFactory.getLogger(ConvertJsonPayloadToXML.class);

    public void execute(WorkItem workItem, WorkflowSession workflowSession, MetaDataMap args)
            throws WorkflowException {
        log.debug("The process argument I got was ..." + args.get("PROCESS_ARGS", "string"));
        // If no process argument is configured, the default literal "string" is used as the child
        // node name.
        String submittedDataFile = args.get("PROCESS_ARGS", "string");
        String payloadPath = workItem.getWorkflowData().getPayload().toString();
        log.debug("The payload in Convert JSON Payload to XML  " + workItem.getWorkflowData().getPayload());
        // For example, payload "/content/p" with argument "data.json" gives
        // "/content/p/data.json/jcr:content".
        String dataFilePath = payloadPath + "/" + submittedDataFile + "/jcr:content";

        Session session = workflowSession.adaptTo(Session.class);
        Node submittedJsonDataNode = null;
        try {

            submittedJsonDataNode = session.getNode(dataFilePath);
            InputStream jsonDataStream = submittedJsonDataNode.getProperty("jcr:data").getBinary().getStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(jsonDataStream, "UTF-8"));
            StringBuilder strBuilder = new StringBuilder();
            String inputStr;
            // readLine strips line breaks, so the lines are joined with no separator, which is
            // fine for JSON whitespace.
            while ((inputStr = streamReader.readLine()) != null) {
                strBuilder.append(inputStr);
            }
            streamReader.close();
            JSONObject submittedJson = new JSONObject(strBuilder.toString());
            log.debug(submittedJson.toString());
            // With no root tag given, each top-level key becomes its own element, so {"a":1}
            // becomes <a>1</a>.
            String xmlString = XML.toString(submittedJson);
            log.debug("The json converted to XML " + xmlString);
            // Written to the workflow's metadata rather than the work item's, so steps that run
            // later in the same instance can read it.
            MetaDataMap metaDataMap = workItem.getWorkflow().getWorkflowData().getMetaDataMap();
            metaDataMap.put("xmlData", xmlString);
        } catch (Exception e) {
            // A missing node or invalid JSON only logs the message, leaving "xmlData" unset while
            // the step still completes.
            log.error("The message is  " +e.getMessage());
        }
    }
}
