/*
 * Shows a window that lists downloads in a table and controls them from a row of icon buttons:
 * add, pause or resume or open folder, delete, save list and load list. To add a download, the
 * user enters an http URL whose server reports more than 1024 bytes and picks an output file. A
 * SwingWorker then builds a DownloadProcess and adds it to the table model on the event thread,
 * first calling stopOneActive when the active count has reached the limit in streams. The frame
 * registers itself as observer on the selected download, and updateButtons sets the icons and
 * enabled states from that download's state. The whole list is serialized to savesdm.dlx in the
 * temp directory when the window closes, read back when it opens, and can also be saved to or
 * loaded from a chosen .dlx file. The clearing flag is held while rows are removed or the list is
 * replaced, so that the selection events this fires are not handled.
 */
package sloader;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;

public class DownloadWindowFrame extends JFrame implements Observer {

    /**
     * True only while rows are being removed or the list is being replaced; while it is set, the
     * selection listener and tableSelectionChanged do nothing.
     */
    private boolean clearing;
    /**
     * The download that buttons 2 and 3 act on and that the frame observes; null means nothing is
     * selected, and updateButtons then disables both buttons.
     */
    private DownloadProcess selectedDownload;
    /**
     * Each dialog handler replaces this with a new chooser, so no directory, selection or filter
     * carries over from an earlier dialog.
     */
    private JFileChooser chooser = new JFileChooser();
    private DownloadTableModel model;
    /**
     * Icons are loaded from the classpath when the frame is created; button 2 switches among the
     * pause, play and folder icons as the selected state changes.
     */
    private Icon addIcon = new ImageIcon(getClass().getResource("/sloader/Icons/add_big.png"));
    private Icon pauseIcon = new ImageIcon(getClass().getResource("/sloader/Icons/pause_big.png"));
    private Icon trashIcon = new ImageIcon(getClass().getResource("/sloader/Icons/trash_big.png"));
    private Icon playIcon = new ImageIcon(getClass().getResource("/sloader/Icons/play_big.png"));
    private Icon folderIcon = new ImageIcon(getClass().getResource("/sloader/Icons/folder_big.png"));
    private Icon logo = new ImageIcon(getClass().getResource("/sloader/Icons/logo.png"));
    private Icon saveListIcon = new ImageIcon(getClass().getResource("/sloader/Icons/save-icon.png"));
    private Icon loadListIcon = new ImageIcon(getClass().getResource("/sloader/Icons/upload-icon.png"));
    /**
     * Limit on active downloads. When a download is added or resumed and getActiveCount is already
     * 4 or more, model.stopOneActive is called first; with 4 active, adding a fifth calls it once
     * before addDownload.
     */
    private int 	streams = 4;
    private JLabel logo_J;
    /**
     * Roles: jButton1 adds, jButton2 pauses, resumes or opens the folder, jButton3 deletes,
     * jButton4 saves the list and jButton5 loads a list.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTable jTable1;


    /**
     * Building and showing the window happen here; the saved list is read later, when the
     * window-opened event fires.
     */
    public DownloadWindowFrame() {

        initComponents();

    }

    /**
     * Builds the buttons, layouts and table, wires every listener, sizes the frame and makes it
     * visible as the last step, so windowOpened only runs once all fields are set.
     */
    private void initComponents() {
        this.setTitle("SD-Manager");
        // Window listeners run before the exit, so windowClosing still saves the list.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        // The string argument becomes the button's tooltip; buttons 3 and 4 get theirs later from
        // updateButtons.
        jButton1 = new ButtonClass("Add Download");
        jButton2 = new ButtonClass("Delete Download");
        jButton3 = new ButtonClass();
        jButton4 = new ButtonClass();
        jButton5 = new ButtonClass("Load Download List");

        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();

        model = new DownloadTableModel();
        jTable1.setFont(new Font("SansSerif", Font.BOLD, 10));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // Saving starts disabled; updateButtons enables it once the table has at least one row.
        jButton4.setEnabled(false);

        // Each listener only forwards the event to its handler method below.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jPanel2.setBorder(null);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // jPanel2 holds the clickable image; the outer vertical layout fixes its height at 50.
        jPanel2.setPreferredSize(new java.awt.Dimension(120, 40));
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 278, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 66, Short.MAX_VALUE)
        );


        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Left to right: add, pause or resume, load, save and delete, each 68 pixels wide with
        // 18-pixel gaps, then jPanel2 stretching to fill the rest.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The buttons prefer 70 pixels in height and may grow, while jPanel2 stays at exactly 50
        // and is centred.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addComponent(jButton2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addComponent(jButton5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addComponent(jButton4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addComponent(jButton3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.Alignment.CENTER, 50, 50, 50))
                .addContainerGap())
        );

        jScrollPane1.setViewportView(jTable1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table's scroll pane and the toolbar panel share the full width between container
        // gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 596, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The toolbar keeps its preferred height and the scroll pane below it takes all extra
        // height, starting from 292.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Column widths are set after setModel, because setting the model rebuilds the table's
        // columns from it and would drop widths set earlier.
        jTable1.setModel(model);
        // Column 0 is the only flexible column, at least 132 and preferably 390 wide; columns 1 to
        // 4 have fixed widths of 130, 58, 58 and 52.
        jTable1.getColumnModel().getColumn(0).setMinWidth(132);
        jTable1.getColumnModel().getColumn(0).setPreferredWidth(390);

        jTable1.getColumnModel().getColumn(1).setMinWidth(130);
        jTable1.getColumnModel().getColumn(1).setMaxWidth(130);

        jTable1.getColumnModel().getColumn(2).setMinWidth(58);
        jTable1.getColumnModel().getColumn(3).setMinWidth(58);
        jTable1.getColumnModel().getColumn(2).setMaxWidth(58);
        jTable1.getColumnModel().getColumn(3).setMaxWidth(58);

        jTable1.getColumnModel().getColumn(4).setMinWidth(52);
        jTable1.getColumnModel().getColumn(4).setMaxWidth(52);

        jTable1.setRowHeight(20);

        // Button 2 starts with the pause icon; updateButtons replaces it according to the selected
        // download's state.
        jButton1.setIcon(addIcon);
        jButton2.setIcon(pauseIcon);
        jButton3.setIcon(trashIcon);
        jButton4.setIcon(saveListIcon);
        jButton5.setIcon(loadListIcon);

        final DefaultTableCellRenderer centreRenderer = new DefaultTableCellRenderer();
        centreRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        // Columns 2 to 4 share one renderer that centres their text.
        jTable1.getColumnModel().getColumn(2).setCellRenderer(centreRenderer);
        jTable1.getColumnModel().getColumn(3).setCellRenderer(centreRenderer);
        jTable1.getColumnModel().getColumn(4).setCellRenderer(centreRenderer);



        // A default renderer applies only to columns whose model class is DownloadCellRend.class,
        // so it depends on getColumnClass in the model.
        DownloadCellRend renderer = new DownloadCellRend(0, 100);
        jTable1.setDefaultRenderer(DownloadCellRend.class, renderer);


        // Selection events are dropped while clearing is set, so removing a row or replacing the
        // list does not reselect a download mid-change.
        jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!clearing) {
                    tableSelectionChanged();
                }
            }
        });
        jPanel2.setLayout(new BorderLayout());
        logo_J = new JLabel(new ImageIcon(getClass().getResource("/sloader/Icons/donate.jpg")));

        // Clicking the image asks the desktop to open a donation page in the default browser; any
        // failure, such as missing desktop support, is swallowed.
        logo_J.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                try {
                    URI donate = new URI("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=DONATION_ACCOUNT_ID&lc=RU&item_name=SimpleDownloadManager&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_LG%2egif%3aNonHosted");
                    Desktop.getDesktop().browse(donate);
                } catch (Exception ex) {
                }

            }
        });
        jPanel2.add(logo_J);
        jPanel2.setToolTipText("GO HOME");


        // On open the default list is read from the temp directory before the first button update;
        // on closing the list is written back there.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                getList("");
                updateButtons();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                saveList("");

            }
        });

        this.setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/sloader/Icons/main-icon.png")));


        // pack computes the preferred size, then the minimum of 620 by 240 is set and setSize
        // replaces the packed size with 720 by 400.
        pack();

        this.setMinimumSize(new java.awt.Dimension(620, 240));

        this.setSize(720, 400);


        try {

            // The look and feel is chosen by class name; if that class cannot be loaded the
            // exception is ignored and the current look stays.
            javax.swing.UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
        } catch (Exception e) {
        }
        this.setVisible(true);


    }

    /**
     * Prompts for a URL, prefilled from the clipboard when it holds an http URL, checks it, asks
     * for an output file and hands creation to a worker. Any exception ends the handler without a
     * message.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {

        try{
            String file_input = (String) JOptionPane.showInputDialog(this, "Input Download File Url", "New Download", JOptionPane.QUESTION_MESSAGE, null, null, getClipboard());



            if (verifyUrl(file_input) == null || !getValidUrl(file_input)) {
                
                JOptionPane.showMessageDialog(null, "Wrong url");
                return;
            }
            // The chooser opens in the working directory and proposes the last URL path segment as
            // the file name, so a URL ending in /files/a.zip proposes a.zip.
            chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(getDirPath()));



            int choose = -1;
            if (file_input != null) {
                chooser.setSelectedFile(new File(file_input.substring(file_input.lastIndexOf("/") + 1)));

                choose = chooser.showOpenDialog(this);
            }
            // The path is read before the choice is checked; on cancel the chooser still holds the
            // proposed file and the next test returns.
            final String output_path = chooser.getSelectedFile().getAbsolutePath();


            if (choose == JFileChooser.APPROVE_OPTION) {
                // A URL already in the model is not added a second time, and this is checked only
                // after the file was approved.
                if (model.checkInList(file_input))
                    return;
            } else {
                return;
            }
            // The DownloadProcess is built on the worker thread; invokeAndWait blocks the worker
            // until the model and buttons have been changed on the event thread.
            SwingWorker worker = new SwingWorker() {

                @Override
                protected Object doInBackground() throws Exception {
                    final DownloadProcess start = new DownloadProcess(file_input, output_path);
                    // The model, the selection and the buttons are changed on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // The first download added becomes the selection when nothing is
                            // selected yet, and the frame observes it as it does every selection.
                            if (selectedDownload == null) {
                                selectedDownload = start;
                                start.addObserver(DownloadWindowFrame.this);
                            }
							// The limit is checked before addDownload, so the new download is not
							// counted among the active ones.
							if (model.getActiveCount() >= streams) model.stopOneActive();

                            model.addDownload(start);
                            updateButtons();
                        }
                    });
                    return true;
                }
            };
            worker.execute();
        }catch(Exception ex){
          
    }
}

    /**
     * Acts on the selected row, or on row 0 when no row is selected, through rCheckRow. DONE opens
     * the folder, DOWNLOADING pauses, and every other state resumes.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            if (model.getRowCount() > 0) {
                final DownloadProcess file_download = model.getDownload(rCheckRow());
                int state = file_download.getState();
                // finished
                if (state == file_download.DONE) {
                    // The folder is the output path up to and including its last File.separator,
                    // so dl/x.zip opens dl/; a path written with another separator would not split
                    // here.
                    Desktop.getDesktop().open(new File(file_download.getFileOutput().substring(0, file_download.getFileOutput().lastIndexOf(File.separator) + 1))); //opening folder
                    return;
                }

                // downloading
                if (state == file_download.DOWNLOADING) {
                    // The transfer is stopped and its streams closed before the buttons are
                    // refreshed, so the icon reflects the paused download.
                    file_download.StopStream();
                    file_download.closeStreams();
                    updateButtons();
                    return;
                }

                // Resume runs in a worker. The output is reopened and the request retried. On
                // success the cap is applied before the state becomes DOWNLOADING; on failure the
                // streams are closed again.
                SwingWorker worker = new SwingWorker() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        file_download.openOutput();
                        final boolean go = file_download.Request();
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                if (go) {
									if (model.getActiveCount() >= streams) model.stopOneActive();
                                    file_download.setState(file_download.DOWNLOADING);
                                } else {
                                    file_download.closeStreams();
                                }
                                updateButtons();
                            }
                        });
                        return true;
                    }
                };

                worker.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * First prompt: Yes removes the download and deletes its file. Any other answer, including
     * closing the dialog, leads to a second prompt that removes it from the list only.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        try {
            if (model.getRowCount() > 0 && selectedDownload != null) {
                int selection = javax.swing.JOptionPane.showConfirmDialog(this, "Delete this file from disk permanently?", "Delete File", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
                if (selection == javax.swing.JOptionPane.YES_OPTION) {
                    SwingWorker worker = new SwingWorker() {

                        @Override
                        protected Object doInBackground() throws Exception {
                            // The output path is captured first, because actionClear sets
                            // selectedDownload to null before the file is deleted.
                            final String whom_to_del = selectedDownload.getFileOutput();
                            // A running download is stopped and its streams closed before the list
                            // entry and the file are removed.
                            if (selectedDownload.getState() == selectedDownload.DOWNLOADING) {
                                selectedDownload.StopStream();
                                selectedDownload.closeStreams();
                            }
                            // The row is removed on the event thread, and the worker waits for
                            // that before deleting the file; the result of delete is not checked.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    actionClear();
                                }
                            });
                            File f = new File(whom_to_del);
                            f.delete();
                            return true;
                        }
                    };
                    worker.execute();

                } else {
                    selection = javax.swing.JOptionPane.showConfirmDialog(this, "Delete this file from download list?", "Delete from List", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
                    if (selection == javax.swing.JOptionPane.YES_OPTION) {
                        // List-only removal runs directly on the event thread and leaves the
                        // output file on disk.
                        if (selectedDownload.getState() == selectedDownload.DOWNLOADING) {
                            selectedDownload.StopStream();
                            selectedDownload.closeStreams();
                        }
                        actionClear();
                    }
                }

            }


        } catch (Exception e) {
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        // Runs on the event thread, as the chooser, the dialogs and the buttons must.
        chooser = new JFileChooser();


        // Proposes savelist.dlx in the working directory; the filter shows only directories and
        // .dlx files, and the name is used as typed, without adding a suffix.
        chooser.setSelectedFile(new File(getDirPath() + "/savelist.dlx"));
        chooser.setFileFilter(new FFilter(".dlx", "Download list .dlx"));
        chooser.setAcceptAllFileFilterUsed(false);
        int choose = chooser.showSaveDialog(null);
        if (choose == JFileChooser.APPROVE_OPTION) {
            // saveList asks before overwriting an existing file and reports its own failures.
            saveList(chooser.getSelectedFile().getAbsolutePath());
            updateButtons();
        }
    }

    /**
     * Replaces the current list with one read from a chosen .dlx file.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {

        chooser = new JFileChooser();

        chooser.setSelectedFile(new File(getDirPath() + "/savelist.dlx"));
        chooser.setFileFilter(new FFilter(".dlx", "Download list .dlx"));
        chooser.setAcceptAllFileFilterUsed(false);
        int choose = chooser.showOpenDialog(null);
        if (choose == JFileChooser.APPROVE_OPTION) {
            // Only when some download is active and the chosen file exists are the running
            // downloads stopped and the selected entry removed; the rest of the list is cleared
            // below either way.
            if (model.getActiveCount() > 0 && new File(chooser.getSelectedFile().getAbsolutePath()).exists()) {
                ArrayList<DownloadProcess> list = model.getlist();
                for (DownloadProcess it : list)
                    if (it.getState() == it.DOWNLOADING)
                        it.StopStream();
                actionClear();
            }

            // The list is emptied even when the file cannot be read. clearing stays set during the
            // load so that replacing the model does not trigger selection handling. Afterwards no
            // old download stays selected.
            model.getlist().clear();
            clearing = true;
            model.fireTableDataChanged();
            // getList installs the loaded list through model.setlist; when the file is missing or
            // unreadable, the model stays empty.
            getList(chooser.getSelectedFile().getAbsolutePath());
            clearing = false;
            selectedDownload = null;
            updateButtons();

        }

    }

    /**
     * Writes the model's list as one serialized ArrayList. An empty name means the default file
     * savesdm.dlx in the temp directory, written without a prompt. Returns true when written. A
     * failure to write is reported to the user.
     */
    private boolean saveList(String foutput_name) {
        try {
            boolean default_flag = false;

            // An empty name selects the default file in the temp directory, written without any
            // overwrite prompt.
            if (foutput_name.equals("")) {
                foutput_name = getTempPath() + "/savesdm.dlx";
                default_flag = true;
            }

            File output_list = new File(foutput_name);

            // With an empty model nothing is written; the default file is deleted so that an
            // emptied list is not restored at the next start.
            if (model.getRowCount() > 0) {
                // The prompt appears only for a chosen file that already exists. Yes recreates it,
                // No aborts with a message, and closing the dialog answers neither, so writing
                // goes ahead.
                if (!default_flag && output_list.exists()) {
                    int choise = JOptionPane.showConfirmDialog(null, "Do you want to owererite this download list?", "Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (choise == JOptionPane.YES_OPTION) {
                        output_list.delete();
                        output_list.createNewFile();
                    } else if (choise == JOptionPane.NO_OPTION) {
                        JOptionPane.showMessageDialog(this, "List Not Saved");
                        return false;
                    }
                }
                ObjectOutputStream out_stream = new ObjectOutputStream(new FileOutputStream(output_list));

                ArrayList<DownloadProcess> list = model.getlist();
                // Running downloads are stopped before the list is written, so saving through
                // button 4 also halts them.
                for (DownloadProcess it : list)
                    if (it.getState() == it.DOWNLOADING)
                        it.StopStream();
                // The whole ArrayList is written as one object, which getList reads back with a
                // single readObject.
                out_stream.writeObject(list);
                out_stream.close();
               

                return true;
            } else {

                if (default_flag) {
                    output_list.delete();
                }
                return false;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "List Not Saved");
            return false;
        }

    }

    /**
     * Reads a list written by saveList and installs it in the model. An empty name means the
     * default temp file. A missing file leaves the model unchanged. Read or class errors are
     * printed and reported to the user, and the model is left as it was.
     */
    private boolean getList(String finput_name) {
        try {
            if (finput_name.equals("")) {
                finput_name = getTempPath() + "/savesdm.dlx";

            }
            File input_list = new File(finput_name);

            if (input_list.exists()) {
                // The stream's resolveClass admits only names accepted by isListClass; any other
                // class throws InvalidClassException, caught below and reported as not loaded.
                ObjectInputStream input_stream = new ObjectInputStream(new FileInputStream(input_list)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isListClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "class not permitted in download list");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // The cast checks only that the object is an ArrayList; its elements are not
                // checked here. Another type throws ClassCastException, which is caught below.
                ArrayList<DownloadProcess> load = (ArrayList<DownloadProcess>) input_stream.readObject();

                model.setlist(load);
                input_stream.close();

                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "List Not Loaded");
        }

        return true;
    }

    private static boolean isListClass(String name) {
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.length() == 1) {
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.startsWith("java.") || name.startsWith("sloader.");
    }

    /**
     * Checks that the url can be opened and reports a content length above 1024 bytes.
     */
    public boolean getValidUrl(String url) {

        try{
            // A malformed URL or a failed connection throws, and the catch turns that into false.
            URL url_to = new URL(url);
            int len = url_to.openConnection().getContentLength();
            // getContentLength gives -1 when the length is unknown, so such servers fail too; 1024
            // gives false and 1025 gives true.
            if (len <= 1024) return false;
            return true;
        } catch (Exception e) {
            return false;
        }



    }

    private String getDirPath() {
        // The result ends in the . segment; callers append /savelist.dlx to it, and File resolves
        // the dot to the working directory.
        return new File(".").getAbsolutePath();
    }

    private String getTempPath() {
        // Learns the temp directory by creating a temp file, keeping the path before its last
        // separator and deleting the file; on any failure it returns an empty string.
        try {
            File temp = File.createTempFile("temp-file-name", ".tmp");
            String absolutePath = temp.getAbsolutePath();
            String tempFilePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));
            temp.delete();
            return tempFilePath;
        }catch(Exception ex){
            return "";
        }
    }

    /**
     * Shows directories, so the user can move between folders, and files whose lowercased absolute
     * path ends with mEnds; since only the path is lowercased, mEnds must be lowercase, and then
     * LIST.DLX matches .dlx.
     */
    private class FFilter extends FileFilter {

        String mDescription, mEnds;

        FFilter(String ends, String description) {
            mDescription = description;
            mEnds = ends;
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            String path = f.getAbsolutePath().toLowerCase();
            if (path.endsWith(mEnds)) {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }
    }

    private String getClipboard() {
        String result = "";
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final Transferable contents = clipboard.getContents(null);
        final boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
            }
        }
        if (verifyUrl(result) != null) {
            return result;
        } else {
            return "";
        }
    }

    /**
     * Returns the selected row, or 0 when no row is selected, so actions without a selection fall
     * back to the first download.
     */
    private int rCheckRow() {
        int row = jTable1.getSelectedRow();
        if (row == -1) {
            row = 0;
        }
        return row;

    }

    private String verifyUrl(String url) {
        // Only allow HTTP URLs.
        if (!url.toLowerCase().startsWith("http://")) {
            return null;
        }
        return url;
    }

    /**
     * Button 2's icon and tooltip follow the selected state: DOWNLOADING shows pause, DONE shows
     * open folder, PAUSE and ERROR show resume. Other states keep the previous icon.
     */
    private void updateButtons() {
        // A selection enables buttons 2 and 3; the row-count test below can disable them again.
        if (selectedDownload != null) {
            jButton2.setEnabled(true);
            jButton3.setEnabled(true);
            jButton3.setToolTipText("Delete Download");

            int state = selectedDownload.getState();
            if (state == selectedDownload.DOWNLOADING) {
                jButton2.setIcon(pauseIcon);
                jButton2.setToolTipText("Pause Download");
            } else if (state == selectedDownload.DONE) {
                jButton2.setIcon(folderIcon);
                jButton2.setToolTipText("Open File Folder");
            } else if (state == selectedDownload.PAUSE) {
                jButton2.setIcon(playIcon);
                jButton2.setToolTipText("Resume Download");
            } else if (state == selectedDownload.ERROR) {
                jButton2.setIcon(playIcon);
                jButton2.setToolTipText("Resume Download");
            }

            // The table's tooltip shows the URL of the selected download.
            jTable1.setToolTipText(selectedDownload.getURL());
        } else if (selectedDownload == null) {
            jButton2.setEnabled(false);
            jButton3.setEnabled(false);
        }

        // An empty table disables buttons 2, 3 and 4 whatever the selection; button 5 is never
        // disabled here, so a list can always be loaded.
        if (model.getRowCount() == 0) {
            jButton2.setEnabled(false);
            jButton2.setToolTipText(null);
            jButton3.setEnabled(false);
            jButton3.setToolTipText(null);

            jButton4.setEnabled(false);
            jButton4.setToolTipText(null);

        } else {
            jButton4.setEnabled(true);
            jButton4.setToolTipText("Save Download List");
            jButton5.setEnabled(true);
            jButton5.setToolTipText("Load Download List");
        }


    }

    /**
     * Moves the frame's observer from the previous selection to the download in the new row. When
     * the selection is cleared, rCheckRow gives row 0 and the first download becomes the
     * selection.
     */
    private void tableSelectionChanged() {
        if (selectedDownload != null) {
            selectedDownload.deleteObserver(this);
        }
        if (!clearing) {
            int row = rCheckRow();
            selectedDownload = model.getDownload(row);
            selectedDownload.addObserver(this);
            updateButtons();

        }
    }

    /**
     * clearing is set while the row of the selected download is deleted, so the selection event
     * this fires is ignored. After the deletion, nothing is selected.
     */
    private void actionClear() {
        clearing = true;
        // The row is found by looking up the selected download in the model list rather than by
        // the table's selected row.
        model.deleteDownload(model.getlist().indexOf(selectedDownload));
        clearing = false;
        selectedDownload = null;
        updateButtons();

    }

    public void update(final Observable o, Object arg) {
        // Downloads report from their own threads, so the buttons are changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // state 5: the download was removed
                if (selectedDownload != null && selectedDownload.getState() == 5) {
                    actionClear();
                }
                // A notification queued before the selection moved meets a different
                // selectedDownload when it runs, and then leaves the buttons unchanged.
                if (selectedDownload != null && selectedDownload.equals(o)) {
                    updateButtons();
                }
            }
        });
    }

    /**
     * Flat 68 by 68 icon buttons with no filled background and no focus ring, matching the
     * 68-pixel widths used in the toolbar layout.
     */
    private class ButtonClass extends JButton {

        public ButtonClass() {
            initComponent();
        }

        public ButtonClass(String tooltip) {
            initComponent();
            this.setToolTipText(tooltip);
        }

        private void initComponent() {
            this.setContentAreaFilled(false);
            this.setFocusPainted(false);
            this.setPreferredSize(new java.awt.Dimension(68, 68));
            this.setOpaque(true);
        }
    }
}
