// Stand-in: the background plug-in interface of the menu applet morphmenu, which is not part of this project.
public interface morphmenub {
  void prep_back(morphmenu host);

  void animate();

  void animate2();
}
