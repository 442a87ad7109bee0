/*
 * Keeps an editable combo box and a shared repository path model in step in both directions, and
 * offers the paths stored for a history key as drop-down choices. Typing pushes the editor's full
 * text into the model through a document listener. Path changes made by anyone else are written
 * back into the editor text. A private marker object, passed as the changer on the editor's own
 * writes, lets the model listener skip those echoes, so the two sides do not feed each other in a
 * loop.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.history.RepositoryPathHistory;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class PathEditor implements Widget
{
    
    private final RepositoryPathModel fPath;
    private final JComboBox fUrlEditor;
    private final Component fRoot;
    public static final String NAME="repositoryPathTextField";
    
    /**
     * Single-vendor form: no vendor label is shown.
     */
    public PathEditor(final RepositoryPathModel model, String key)
    {
        this(model, key, "", false);
    }
    
    public PathEditor(final RepositoryPathModel model, String key, String sourceControlVendor, boolean isMultiVendor)
    {
        fPath=model;
        fUrlEditor=new MJComboBox();
        // Identity token for updates that come from this editor's own typing; it is only ever
        // compared by reference.
        final Object setFlag=new Object();
        fUrlEditor.setName(NAME);
        fUrlEditor.setEditable(true);
        fUrlEditor.setModel(new URLHistory(key));
        JPanel panel=new MJPanel(new BorderLayout());
        // The vendor label, with a trailing colon, sits left of the combo only in multi-vendor
        // mode.
        if (isMultiVendor){
        	panel.add(new MJLabel(sourceControlVendor+":"), BorderLayout.WEST);
        }
        panel.add(fUrlEditor, BorderLayout.CENTER);
        fRoot=panel;
        fPath.addListener(new PathChangeListener(){
            
            @Override
            public void pathChanged(String path, Object changer){
                // Skipping our own updates avoids writing back into the document from inside its
                // own change notification; the text already matches in that case.
                if(changer!=setFlag){
                    getTextComponentFor(fUrlEditor).setText(path);
                }
            }
        });
        getTextComponentFor(fUrlEditor).getDocument().addDocumentListener(new DocumentListener(){
            
            @Override
            public void insertUpdate(DocumentEvent e){
                processDocumentEvent(e);
            }
            
            @Override
            public void removeUpdate(DocumentEvent e){
                processDocumentEvent(e);
            }
            
            @Override
            public void changedUpdate(DocumentEvent e){
                processDocumentEvent(e);
            }

            // Each insert, remove or attribute change sends the whole current text to the model,
            // not just the edited part.
            private void processDocumentEvent(DocumentEvent e){
                try{
                    Document document=e.getDocument();
                    String path=e.getDocument().getText(0, document.getLength());
                    fPath.setPath(path, setFlag);
                }catch(BadLocationException e1){
                    //ignore
                }
            }
        });
    }
    
    /**
     * Assumes the combo's editor component is a text component; the cast fails with a
     * ClassCastException otherwise.
     */
    private static JTextComponent getTextComponentFor(JComboBox box){
        return (JTextComponent)box.getEditor().getEditorComponent();
    }
    
    public void setEnabled(boolean state){
        fUrlEditor.setEnabled(state);
    }

    @Override
    public Component getComponent(){
        return fRoot;
    }
    
    /**
     * Switches the drop-down to another key's history but keeps what the user typed. The text is
     * read before the model is replaced and written back afterwards, but only when it is
     * non-empty.
     */
    public void setKey(String key){
        JTextComponent textComponentFor=getTextComponentFor(fUrlEditor);
        String path=textComponentFor.getText();
        fUrlEditor.setModel(new URLHistory(key));
        if(path!=null && !path.isEmpty()){
            textComponentFor.setText(path);
        }
    }
    
    /**
     * Combo model backed by the path history for one key. The list is copied from the history on
     * every getSize call, so getElementAt reads the snapshot taken by the most recent getSize.
     */
    private static class URLHistory implements ComboBoxModel{

        private final RepositoryPathHistory fHistory;
        private final String fKey;
        private List<String> fHistoryList=new ArrayList<String>();
        private String fSelected;
        private final List<ListDataListener> fListeners=new ArrayList<ListDataListener>();
        
        private URLHistory(String key){
            fKey=key;
            fHistory=RepositoryPathHistoryProvider.getInstance().getHistory(fKey);
        }
        
        @Override
        public void setSelectedItem(Object anItem){
            // Any string is stored, but listeners hear of the change only when it matches a listed
            // history path.
            fSelected=(String)anItem;
            if(getSelectedItem()!=null){
                for(ListDataListener listener:fListeners){
                    listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
                }
            }
        }

        @Override
        public Object getSelectedItem(){
            // With history [a, b], a stored "c" reports no selection (null), while a stored "a"
            // returns "a".
            if(fHistoryList.contains(fSelected)){
                return fSelected;
            }else{
                return null;
            }
        }

        @Override
        public int getSize(){
            // Rebuilt on each call, so an index later passed to getElementAt must be below the
            // size returned here.
            fHistoryList=new ArrayList<String>(fHistory.getPaths());
            return fHistoryList.size();
        }

        @Override
        public Object getElementAt(int index){
            return fHistoryList.get(index);
        }

        @Override
        public void addListDataListener(ListDataListener l){
            fListeners.add(l);
        }

        @Override
        public void removeListDataListener(ListDataListener l){
            fListeners.remove(l);
        }
        
    }
    
}
